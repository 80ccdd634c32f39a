package ludo.model.base;

/**
 * Display side of a game, linked back to its controller through controller().
 */
public interface GameView
{
	GameController controller();
	void showGame();//Sets the visibility to ShowGame
	void doPaint();
	void doHide();//Sets the visibility to false
  boolean showAction(final Object action);
  
  void teachStop();
  void updateChrono(final Chrono chrono, boolean beforeLimit, boolean beforeAndLimit);
  void closeScore();
}
