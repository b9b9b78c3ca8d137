/*
 * Sends queued request strings over the socket's PrintStream on its own thread. Any thread calls
 * queueMessage, which appends to the queue and wakes the loop. run drains the whole queue and then
 * waits up to 10 ms, repeating until halt clears the flag. Each message is removed before it is
 * written, so one that fails to send is logged and dropped, not retried.
 */
package vn.calridor.game.network;

import android.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import vn.calridor.game.util.SunUtil;

public class SunWriterThread extends Thread {
    private volatile boolean _running = true;
    private Vector<String> outgoingMessages;
    private PrintStream   _out;
    private long          delayTime = 10;
    private String message;


    public SunWriterThread(PrintStream out) {
            // keep the output stream to write to
            _out = out;
            // create empty queue
            outgoingMessages = new Vector<String> ();
    }

   
    /**
     * ____________Run()____________
     *   - flush output stream at scheduled intervals
     */
    @Override
    synchronized public void run(){
    	// Counts loop passes; every 1000th pass asks for garbage collection.
    	int gcTimer = 0;
		 try {
	            while (_running) {
	            	gcTimer++;
	                    flushOutputQueue();
	                    // wait releases the monitor, which lets queueMessage get in. The notify in
	                    // queueMessage ends this wait early.
	                    wait(delayTime);
	                    if (gcTimer == 1000)
	                    {
	                    	Runtime.getRuntime().gc();
	                    	gcTimer = 0;	
	                    }
	            }
	            Log.e("stop writing", "stop writing");
		      } catch(InterruptedException e) {
		    	  Log.e("interrupt writing", "interrupt writing");
		      }
    }

    /**
     * ____________flushOutputQueue()____________
     *        - flushes writing queue completely
     */
    public void flushOutputQueue()
    {
            
        // This is called from run while run holds the monitor, so queueMessage calls block until
        // the drain ends and run reaches wait.
        while(outgoingMessages.size()>0) 
        {
        	System.out.println("Sent");
                message = null;
                message = outgoingMessages.elementAt(0);
                // The message is removed before it is written, so a failed send is never retried.
                outgoingMessages.removeElementAt(0);
                byte[] outMsg = null;
                try {
                	// The copy yields the same UTF-8 bytes as getBytes; if the encoding call
                	// failed, outMsg would stay null and nothing would be written.
                	outMsg = new byte[message.getBytes("UTF-8").length];
                	for ( int i = 0; i < message.getBytes("UTF-8").length; i++ ) {
                		outMsg[i] = message.getBytes("UTF-8")[i];
                	}
                } catch ( UnsupportedEncodingException ex ) {
                	ex.printStackTrace();
                }
                
                if ( outMsg != null ) {
            		try {           			
                        _out.write(outMsg);
                        SunUtil.log(new String(outMsg), Log.DEBUG);
						_out.flush();
						// PrintStream hides write errors, so checkError is the only failure
						// signal. The exception thrown here is caught just below, only printed,
						// and the loop moves on.
						if (_out.checkError())
							throw new IOException("message not sent");
						
					} catch (IOException e) {						
						e.printStackTrace();
					}
                }
                
        }
    }

    /**
     * ____________queueMessage(String s)____________
     *       - adds a message (String) to the queue
     * @param s is a message you wish to queue up
     */
    synchronized public void queueMessage(String s)
    {
            outgoingMessages.addElement(s);
            // Wakes run from its wait so the message goes out without waiting out the rest of the
            // 10 ms delay.
            notify();
    }

    /**
     * ____________halt()____________
     * - stops my thread
     */
    public void halt() {
            // The loop ends after its current wait, so messages still queued at that point are not
            // sent.
            _running = false;
    }
}
