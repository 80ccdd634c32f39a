package ludo.model.base;

/**
  Naming of board cells.
  Each cell is referenced by an int[] position and by a name.
*/

public interface CellNaming {
	/** - return a position as int[] for the given cell. */
  public int[] getCell(String cell);
  /** - return name for the given position. */
  public String getCellName(int x, int y);
  /** returns name as string for given position. */
  public String getCellName(int[] pos);
  /** - returns the heading label of a row or column of the board. */
  public String heading(boolean horizontal, int index);

}
