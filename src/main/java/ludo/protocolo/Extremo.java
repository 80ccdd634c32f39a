package ludo.protocolo;

/** One end of a connection; the bez and zerb calls take it (or a set of them) as first parameter. */
public interface Extremo {
}
