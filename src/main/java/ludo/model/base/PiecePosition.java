/*
 * Places a domino piece at a center point with a direction and derives its four edges and bounding
 * rectangle from the piece size. Orientation depends on direction parity and on whether the piece
 * is a double.
 */
package ludo.model.base;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class PiecePosition
{
public Point place;
public int direction;
public DominoPiece piece;
private Dimension dimPiece;
private boolean isLeft;

public PiecePosition(DominoPiece p,int x,int y,int d,Dimension dim,boolean l)
{piece=p; place=new Point(x,y); direction=d; dimPiece=dim; isLeft=l;}

public boolean vertical() {return(direction%2 == (piece.isDouble()? 1: 0));}
public boolean reversed() {return(isLeft == (direction%3 != 0));}

public int up() {return where(false,true);}
public int down() {return where(false,false);}
public int left() {return where(true,true);}
public int right() {return where(true,false);}

/**
 * Adds or subtracts half an extent from the center; e.g. a non-double at direction 0 uses width
 * along x and height along y.
 */
private int where(boolean isX,boolean isUpLeft)
{return (isX? place.x: place.y)+(isUpLeft? -1: 1)*(piece.isDouble() ==
	(direction%2 == (isX? 0: 1))? dimPiece.height: dimPiece.width)/2;}

/**
 * Edges are inclusive, hence the +1 in width and height.
 */
public Rectangle bounds()
{return new Rectangle(left(),up(),right()-left()+1,down()-up()+1);}
}
