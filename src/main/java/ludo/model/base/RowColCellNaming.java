/*
 * Converts between board cells (row, column) and names made of a column letter followed by a row
 * number, with either axis optionally flipped. getCell parses a name into coordinates and
 * getCellName builds the reverse.
 */
package ludo.model.base;

public class RowColCellNaming implements CellNaming
{
private BoardGameModel bgm;
private String cols;
private int startRow;
private boolean fromLeft, fromTop;

public RowColCellNaming(BoardGameModel m, String c, int sr, boolean fl, boolean ft)
{
bgm=m;
// A single letter expands to consecutive letters, one per column, e.g. "A" on 3 columns gives
// "ABC".
if(c.length() <= 1)
  {
  cols=c;
  for(int i=1; i < m.cols; ++i) cols+=(char)(c.charAt(0)+i);
  }
else cols=c;
startRow=sr;
fromLeft=fl;
fromTop=ft;
}

/**
 * The letter list skips I, columns count from the left, and row 1 maps to the last model row.
 */
static public RowColCellNaming goNaming(BoardGameModel m)
{String notAllowedI="ABCDEFGHJKLMNOPQRST"; return new RowColCellNaming(m,notAllowedI.substring(0,m.cols),1,true,false);}

public int[] getCell(String s)
{
// Unknown letters, bad numbers or cells the model rejects all yield null.
try{
int[] ret=new int[2];
ret[1]=cols.indexOf(s.charAt(0));
if(!fromLeft) ret[1]=bgm.cols-1-ret[1];
// E.g. "C5" with startRow 1 and fromTop true gives row index 4.
ret[0]=Integer.parseInt(s.substring(1))-startRow;
if(!fromTop) ret[0]=bgm.rows-1-ret[0];
return bgm.existsCell(ret)? ret: null;
}catch(Exception e){return null;}
}

public String getCellName(int[] cell)
{return ""+cols.charAt(fromLeft? cell[1]: bgm.cols-1-cell[1])+(fromTop? startRow+cell[0]: startRow+bgm.rows-1-cell[0]);}

public String getCellName(int row,int col)
{return getCellName(new int[]{row,col});}

/**
 * Column headings take the letter of the row-0 name; row headings take the digits of the column-0
 * name.
 */
public String heading(boolean isCol, int index)
{return isCol? ""+getCellName(0,index).charAt(0): getCellName(index,0).substring(1);}
}
