/*
 * Callback taking a string key and an on/off flag.
 */
package ludo.model.base;

public interface RndCounter
{
public void rndCount(String key, boolean on);
}
