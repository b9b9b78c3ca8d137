/*
 * Sends queued strings on a dedicated thread in the order they were queued. queueMessage appends
 * to a Vector and wakes the thread; run empties the queue, then waits up to 10 ms or until the
 * next notify, and checks the halt flag after each wait. Each message is encoded as UTF-8, written
 * and flushed; on a write failure the error is printed and that message is dropped, not retried.
 */
package vn.calridor.game.yocity.network;

import android.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import vn.calridor.game.util.SunUtil;

public class WriterThread extends Thread {
	private volatile boolean _running = true;
	private PrintStream _out;
	private Vector<String> outgoingMessages;
	private long delayTime = 10;
	private String message;

	public WriterThread(PrintStream out) {
		_out = out;
		outgoingMessages = new Vector<String>();
	}

	/**
	 * Synchronized so that wait can be called; wait releases the monitor, letting queueMessage add
	 * and notify in the meantime.
	 */
	@Override
	public synchronized void run() {
		try {
			int gcTimer = 0;
			while (_running) {
				gcTimer++;
				flushOutputQueue();
				wait(delayTime);
				if(gcTimer==1000)
				{
					Runtime.getRuntime().gc();
					gcTimer = 0;
				}
			}
			Log.e("stop writing", "stop writing");
		} catch (InterruptedException ie) {
			Log.e("interrupt writing", "interrupt writing");
		}
	}

	/**
	 * Takes messages from the front, so the first one queued is sent first. PrintStream does not
	 * throw on write errors, so checkError is the only failure signal here.
	 */
	public void flushOutputQueue() {
		while (outgoingMessages.size() > 0) {
			System.out.println("Sent");
			message = null;
			message = outgoingMessages.elementAt(0);
			outgoingMessages.removeElementAt(0);
			byte[] outMsg = null;
			try {
				outMsg = new byte[message.getBytes("UTF-8").length];
				for (int i = 0; i < message.getBytes("UTF-8").length; i++) {
					outMsg[i] = message.getBytes("UTF-8")[i];
				}

			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}

			if (outMsg != null) {
				try {
					_out.write(outMsg);
					// messages may carry passwords, so only the size is logged
					SunUtil.log("sent " + outMsg.length + " bytes",Log.DEBUG);
					_out.flush();
					if (_out.checkError()) {
						throw new IOException("message not sent");
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Synchronized because notify requires holding the monitor; without it notify throws
	 * IllegalMonitorStateException.
	 */
	public synchronized void queueMessage(String s) {
		outgoingMessages.addElement(s);
		notify();
	}

	public void halt() {
		_running = false;
	}
	
}
