package ludo.model.base;

//Tiene una unica funcion
public interface EscobaGroup
{
  /**
   * Returns the escoba count for the player selected by win.
   */
  int getEscobaCount(int win);
  //Sirve para localizar al jugador que ha hecho una escoba
}
