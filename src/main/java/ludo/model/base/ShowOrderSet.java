/*
 * Wraps a single card set reference.
 */
package ludo.model.base;

public class ShowOrderSet
{
public CardSet cset;

public ShowOrderSet(CardSet cs) {cset=cs;}
}
