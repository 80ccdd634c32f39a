/*
 * Daemon threads; nice() drops priority one step, then starts the thread.
 */
package ludo.beti;

public class DThread extends Thread
{
	public DThread(Runnable r)
	{
		this(r, "dthread");
	}

	public DThread(Runnable r, String grp)
	{
		super(r, grp);
		setDaemon(true);
	}

	public void nice()
	{
		setPriority(getPriority() - 1);
		start();
	}
}
