/*
 * Builds the score grid for a game, with one column of values per heading and one entry per team,
 * plus optional extra values. The constructor fixes the headings and allocates the arrays once.
 * build refills names, visibility and values on each call. It fills turn, time and place itself,
 * then lets the game model fill or adjust each visible cell.
 */
package ludo.model.base;

public class ScoreTable
{
public GameModel game;
public String[] headings, names;
public ScoreValue[][] scoreValues;
public boolean[] visibleHeadings;
public ExtraValue[] extraValues;

public ScoreTable(GameModel gm)
{
game=gm;
String[] extraHeadings=Kit.split(game.getExtraHeadings());
if(extraHeadings.length > 0)
  {
  extraValues=new ExtraValue[extraHeadings.length];
  for(int i=0; i < extraValues.length; ++i) extraValues[i]=new ExtraValue(extraHeadings[i]);
  }
// Turn appears only when every player is a team, time only when both chrono flags allow it, and
// place only with more than two teams.
headings=Kit.split((game.getTeamCount() == game.getPlayerCount()? "turn ": "")
	+(game.controller.showScoreChrono() && game.showScoreTime()? "time ": "")
	+game.getScoreHeadings()
	+(game.getTeamCount() > 2? " place": ""));
// With no headings, names and scoreValues stay null, so build must stop early too.
if(headings.length == 0) return;
visibleHeadings=new boolean[headings.length];
names=new String[game.getTeamCount()];
scoreValues=new ScoreValue[headings.length][names.length];
for(int i=0; i < headings.length; ++i)
  for(int j=0; j < names.length; ++j) scoreValues[i][j]=new ScoreValue();
}

public void build(boolean withPause)
{
if(extraValues != null)
  for(int j=0; j < extraValues.length; ++j)
    {
    extraValues[j].value=null;
    extraValues[j].translate=false;
    game.getExtraValue(extraValues[j],withPause);
    }
if(headings.length == 0) return;
for(int j=0; j < names.length; ++j)
  names[j]=game.controller.hidePositions()? "???": game.controller.getTeamName(j);
for(int i=0; i < headings.length; ++i)
  {
  // A heading shows only when the table or pause is on; turn is hidden in pause, and place needs
  // every team to have a result.
  visibleHeadings[i]=(game.showTableScore() || withPause) &&
	(headings[i].equals("turn")? !withPause:
	 headings[i].equals("place")? arePositions(game.controller.results):
	 game.showHeading(headings[i],withPause));
  for(int j=0; j < names.length; ++j)
    {
    if(!visibleHeadings[i]) continue;
    // Place cells get a key such as place.2 and are pointed and translated; other cells start
    // null.
    scoreValues[i][j].value=headings[i].equals("place")? "place."+game.controller.results[j]: null;
    scoreValues[i][j].pointed=scoreValues[i][j].translate=headings[i].equals("place");
    if(headings[i].equals("turn"))
      {
      // The turn owner's cell shows X and is pointed; the others show chrono time when enabled,
      // else nothing.
      boolean p=game.controller.gameTurnOwner() == j;
      scoreValues[i][j].value=p? "X": game.controller.showScoreChrono()? game.controller.chronos[j].mmss(): "";
      scoreValues[i][j].pointed=p;
      }
    if(headings[i].equals("time")) scoreValues[i][j].value=game.controller.chronos[j].mmss();
    // The game model gets the last word on every visible cell.
    game.getScoreValue(scoreValues[i][j],headings[i],j,withPause);
    }
  }
}

/**
 * True only when results exist and each entry is at least 1; an empty array gives true.
 */
private boolean arePositions(int[] results)
{
if(results == null) return false;
for(int i=0; i < results.length; ++i) if(results[i] < 1) return false;
return true;
}
}
