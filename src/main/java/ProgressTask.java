/**
 * Animates the result percentage on its canvas in ten steps of target * i / 10. Each step is
 * redrawn and padded to at least 40 ms. Setting stopped ends the stepping early, and the run
 * always ends by drawing the canvas score.
 */
final class ProgressTask implements Runnable
{
	int target;
	// set to skip the rest of the animation
	public boolean stopped;
	private final CompatibilityCanvas owner;
	
	public ProgressTask(CompatibilityCanvas owner, int target)
	{
		this.owner = owner;
		this.target = target;
	}

	public final void run()
	{
		int i = 0;
		
		while (i < 10)
		{
			long startLoopTime = System.currentTimeMillis();
			owner.percent = target * i / 10;
			owner.refresh();
			
			try
			{
				Thread.yield();
			}
			catch (Exception e) { }
			
			long elapsed;
			
			if ((elapsed = System.currentTimeMillis() - startLoopTime) < 40L)
			{
				try
				{
					Thread.sleep(40L - elapsed);
				}
				catch (Exception e) { }
			}
			
			if (stopped)
			{
				break;
			}
			
			i++;
		}
		
		owner.percent = owner.score;
		owner.refresh();
	}
}
