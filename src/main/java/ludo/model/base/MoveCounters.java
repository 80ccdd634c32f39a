/*
 * Bundles an array of counters with a two-dimensional array of steps, stored as given.
 */
package ludo.model.base;

public class MoveCounters
{
public Counter[] counters;
public Step[][] paths;

public MoveCounters(Counter[] c, Step[][] p){counters=c; paths=p;}
}
