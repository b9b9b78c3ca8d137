package vn.calridor.game.network;

import android.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import vn.calridor.game.util.SunUtil;

public class SunWriterThread extends Thread
{

	private PrintStream _out;
	private Vector<String> outgoingMessages;
	private boolean _running = true;
	private long delayTime = 10;

	public SunWriterThread(PrintStream out)
	{
		_out = out;
		outgoingMessages = new Vector<String>();
	}

	public synchronized void run()
	{
		int gcTimer = 0;
		try
		{
			while (_running)
			{
				gcTimer++;
				flushOutputQueue();
				this.wait(delayTime);

				if (gcTimer == 1000)
				{
					System.gc();
					gcTimer = 0;
				}
			}
			Log.e("stop writing", "stop writing");
		}
		catch (InterruptedException ie)
		{
			Log.e("interrupt writing", "interrupt writing");
		}
	}

	private String message;

	public void flushOutputQueue()
	{
		while (outgoingMessages.size() > 0)
		{
			System.out.println("Sent");
			message = null;
			message = outgoingMessages.elementAt(0);
			outgoingMessages.removeElementAt(0);
			
			byte[] outMsg = null;
			try
			{
				outMsg = new byte[message.getBytes("UTF-8").length];
				for (int i = 0; i < message.getBytes("UTF-8").length; i++)
				{
					outMsg[i] = message.getBytes("UTF-8")[i];
				}
			}
			catch (UnsupportedEncodingException ex)
			{
				ex.printStackTrace();
			}

			if (outMsg != null)
			{
				try
				{
					_out.write(outMsg);
					SunUtil.log(new String(outMsg), Log.DEBUG);
					_out.flush();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	public synchronized void queueMessage(String s)
	{
		outgoingMessages.addElement(s);
		this.notify();
	}

	public void halt()
	{
		_running = false;
	}

}
