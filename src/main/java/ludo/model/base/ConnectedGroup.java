package ludo.model.base;

import java.util.Iterator;
import java.util.List;

/**
 * Set of cells that share the starting cell's value and are linked through the game's own
 * isConnected test, found by flood fill.
 */
public class ConnectedGroup
{
  public boolean[][] connected;//posiciones que estan conectadas
  public int value;//valor del grupo
  public int count;//numero de posiciones que tiene el grupo
  private BoardGameState state;
  
  public ConnectedGroup(BoardGameState state, int[] coord)
  {
  	this.state = state;
  	//Se anota la posicion inicial (valor por el que se forma el grupo)
  	value = state.getCellValue(coord);
  	count = 0;
  	connected = new boolean[state.game.rows][state.game.cols];
		//Se genera el grupo (suma las casillas que tienen el mismo valor, conectando)
  	add(coord[0],coord[1]);
  }
  
  private void add(int row, int col)
  {
  	// Stops on cells off the board, cells already in the group, or cells with another value. The
  	// already-in-group check ends the recursion, since neighbours lead back to each other.
  	if (!state.game.existsCell(row, col) || connected[row][col] || state.getCellValue(row, col) != value) return;
  	connected[row][col] = true;
  	count++;//Se aumenta el numero de fichas que pertenecen al grupo
  	//Se recorren las posiciones que tenemos alrededor y los adyacentes
  	for (int i = row - 1; i <= row + 1; i++)
  		for (int j = col - 1; j <= col + 1; j++)
    		//Se comprueba si es una posicion conectada
				if (state.game.isConnected(row, col, i, j))
      		add(i, j);
  }
  
  //Se comprueba si la posicion, sin ser del grupo, esta conectada a alguna posicion del grupo
  public boolean touches(int row, int col)
  {
  	// A cell that is already in the group never counts as touching it.
  	if (connected[row][col]) return false;
  	for (int i = 0; i < state.game.rows; i++)
    	for (int j = 0; j < state.game.cols; j++)
      	if (connected[i][j] && state.game.isConnected(i, j, row, col))
        	return true;
  	return false;
  }
  
  //Itera por todas las fichas
  public void reduce(List<List<int[]>> endPoints)
  {
  	// Shrinks the group one cell at a time. A cell is dropped only if the rest still forms one
  	// connected group and no endpoint list is left empty. Passes repeat until a whole pass removes
  	// nothing. Trial removals are made on a copy, so state itself is not changed.
  	int reduced = 1;
  	//Se crea un estado del juego
  	BoardGameState reducedState = state.game.createBoardState();
  	state.copy(reducedState);
		//Mientras se encuentre alguna reduccion se vuelve a iterar por todas las poosiciones, hasta que no hayan mas reducciones
  	while (reduced > 0)
  	{
    	reduced = 0;
    	//Se coge el casillero inicial de forma aleatoria
    	int startRow = state.game.freeRndInt(state.game.rows);
    	int startCol = state.game.freeRndInt(state.game.cols);
    	for (int i = 0; i < state.game.rows; i++)
      	for (int j = 0; j < state.game.cols; j++)
      	{
        	// The scan wraps around. With 5 rows and startRow 3, rows are visited as 3, 4, 0, 1,
        	// 2.
        	int row = (i + startRow) % state.game.rows;//Se recorre a partir de la inicial (cíclico)
        	int col = (j + startCol) % state.game.cols;
        	if (!state.game.existsCell(row, col) || !connected[row][col]) continue;//Para cada posicion que sea conectada
        	//Se elimina la posicion. Se comprueba si este grupo sigue viendo conectado
        	reducedState.setCellValue(row,col,-1);
        	connected[row][col] = false;
        	//Se genera un Grupo conectado
        	ConnectedGroup probe = new ConnectedGroup(reducedState, firstCell());
        	boolean stillOk = true;
        	//Se determina si sigue siendo el mismo grupo
        	for (int p = 0; p < state.game.rows && stillOk; p++) 
          	for (int q = 0; q < state.game.cols && stillOk ; q++)
            	stillOk &= connected[p][q] == probe.connected[p][q];
        	// The removal must also leave every endpoint list non-empty. A list whose only cell is
        	// this one blocks the removal.
        	if (stillOk) //Se comprueba si la posicion es el ultimo punto final de alguna lista
        	{
          	for (List<int[]> lp : endPoints)
            {
              Iterator<int[]> itcell = lp.iterator();
              while (itcell.hasNext())
              {
                int[] cell = itcell.next();
              	if (cell[0] == row && cell[1] == col)
                {
                  if (lp.size()==1) stillOk = false;
                  else itcell.remove();
                }
              }
            }            
          }
        	if (stillOk) 
          { 
            reduced++; 
            continue; 
          } //Has been reduced.
        	//If can't: Restore position
        	connected[row][col] = true;
        	reducedState.setCellValue(row, col, value);
      	}
  	}
  }
  
  //Devuelve la primera posicion que se encuentra en connecteds
  private int[] firstCell()
  {
  	for (int i = 0; i < state.game.rows; i++)
    	for (int j = 0; j < state.game.cols; j++)
      	if (connected[i][j]) return new int[] {i,j};
  	// Null when no cell is in the group.
  	return null;
  }
  
  //LLama al mark de BoardGame, para cada una de las posiones del grupo
  public void mark()
  {
  	// Earlier marks are cleared so that only this group is shown.
  	state.game.controller.cleanMark();
  	for (int i = 0; i < state.game.rows; i++)
    	for (int j = 0; j < state.game.cols; j++)
      	if (connected[i][j]) state.game.markCell(state.game.naming.getCellName(i, j));
  }
}
