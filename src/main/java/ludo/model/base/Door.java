package ludo.model.base;

import java.awt.Image;

/**
 * Hooks a game controller calls on its host: network input, player names and icons, end of game,
 * pause, translation and logging.
 */
public interface Door
{
	void fireSyncFromNet(Door door, int delay, int ms, long seed, String line, boolean inTime);//Datos que llegan a través de la red sincronizadamente
  void fireAsyncFromNet(Door door, int delay, int ms, int rec, String com);//Datos que llegan a través de la red Asincronamente

  Image getIcon(int win);//Imagen de la ventana para uno de los jugadores
  
  String getName(GameController gameController, int win);//Nombre de cada uno de los jugadores
  
  void endGame(String line, GameController gameController);//Funcion que se usa cuando el juego termina
	
  boolean isBlind(int win);//Funcion que determina si el jugador actual es ciego
  
  boolean isReady();//Funcion que comprueba si esta todo listo para que pase todo
  
  boolean isBrother();//Funcion que comprueba si tenemos un hermano
  
  /**
   * In these methods, win selects one of the player windows.
   */
  void eliminate(int win);//Funcion que elimina alguna de las ventanas de juego
  
  void pause(boolean pause);//Cuando se pulsa el botón pausa, se realiza la accion en función de si se quiere pausar o despausar
  
  String translate(String line);//Funcione que realiza traducción
  
  void log(String line);//Se escribe la cadena en un log
}
