/*
 * Rebuilds the model's score table on construction and records the pause flag.
 */
package ludo.model.base;

public class ShowScore
{
public boolean withPause;

public ShowScore(GameModel gm,boolean wp)
{
withPause=wp;
gm.score.build(withPause);
}
}
