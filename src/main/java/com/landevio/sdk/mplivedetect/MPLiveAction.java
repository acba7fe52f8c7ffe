package com.landevio.sdk.mplivedetect;

/**
 * One live action of the queue: its type (0 mouth open/close, 1 head shake, 2 nod, 3 blink) and
 * how many times it must pass before it leaves the queue.
 */
public class MPLiveAction
{
	private int mActionType;
	private int mActionCount;
	private int mCurrentCount = 0;

	public MPLiveAction(int actionType, int actionCount)
	{
		mActionType = actionType;
		mActionCount = actionCount;
	}

	public int getActionType()
	{
		return mActionType;
	}

	public int getActionCount()
	{
		return mActionCount;
	}

	public int getCurrentCount()
	{
		return mCurrentCount;
	}

	/**
	 * Counts one pass. Returns false once the required count is reached, i.e. the action is done.
	 */
	public boolean addCount()
	{
		mCurrentCount++;
		return mCurrentCount < mActionCount;
	}

	public boolean isActionValid()
	{
		return mActionType >= 0 && mActionType <= 3;
	}

	public boolean isActionCountValid()
	{
		return mActionCount >= 1;
	}
}
