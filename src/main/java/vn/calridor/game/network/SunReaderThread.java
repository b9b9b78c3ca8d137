/*
 * Reads server bytes on its own thread and turns them into text messages for a SunMessageChecker.
 * Each loop pass blocks on readByte for one byte, then recieveDataFromServer reads whatever else
 * is already available and runs every byte through a state machine that builds up the data buffer.
 * Text messages are framed by '}' and '&'. Binary image blocks are opened and closed by the byte
 * pair -64, -128, and their contents are discarded. Complete messages go into _queue and are
 * handed to the checker in arrival order, one at a time, on this thread.
 */
package vn.calridor.game.network;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import vn.calridor.game.util.SunUtil;

public class SunReaderThread extends Thread {
    private volatile boolean _running = true;
    private DataInputStream _inFromMaster;
    /**
     * Pause in milliseconds after each loop pass in run.
     */
    private long          delayTime = 50;
    public Vector<String> _queue;
    private byte          testOnline = 0;
    private SunMessageChecker messageChecker;
    public SunNetworkApi      myApp;
    
    public int timeOut ;  
    
    /**
     * Holds the message being built. It starts at 5000 bytes and doubles whenever it fills up
     * (5000, then 10000, and so on).
     */
    private byte[] data;
    private int datalen;
    
    public int imageCount = 0;
    private boolean ImageData =false;
    private boolean sexFlag = false;
    private boolean kindFlag = false;
    private boolean numberFlag = false;
    
    private boolean bgImg1 = false;
    private boolean endImg1 = false;
    private boolean bgP = false;

    public SunReaderThread(Socket socket, SunNetworkApi app, SunMessageChecker msgChecker) {
            _queue = new Vector<String>();
            myApp = app;
            messageChecker = msgChecker;
            try {
                    _inFromMaster = new DataInputStream(socket.getInputStream());
                    // If the stream cannot be opened, the constructor returns with _running false
                    // and data null; run then skips its loop and goes straight to the disconnect
                    // notification.
                    timeOut =0;  
            } catch (IOException ex) { _running = false; return; }
            catch (NullPointerException ex) { _running = false; return; }
            data = new byte[5000];
            datalen =0;
            
    }

    public void setIncommingMessageListener(String strPrefixListener,
                    SunIncommingMessageListener listen) {
            messageChecker
                            .setIncommingMessageListener(strPrefixListener, listen);
    }

    // read from the server, parse data, and queue all complete text messages in _queue
    
    private void recieveDataFromServer() throws IOException {
            // read into a byte array		
    	
            int msglength = 0;
            msglength = _inFromMaster.available();
            
            if (msglength >= 0) { // also when testOnline, the byte already read, came alone
                    System.out.println(msglength);
                    // Slot 0 holds the byte that run already took with readByte, so that byte goes
                    // through the same parsing as the rest.
                    byte[] fullMsgByte = new byte[msglength + 1];
                    fullMsgByte[0] = testOnline;
                    _inFromMaster.read(fullMsgByte, 1, msglength);
            			
            			for(int i = 0; i< msglength + 1;i++){
            				
            				// The first three bytes after an image block opens are skipped and
            				// never buffered.
            				if(ImageData == true){
                				if (sexFlag==false){
                					sexFlag = true;
                					continue;
                				}
                				if (kindFlag == false){
                					kindFlag = true;
                					continue;
                				}
                				if (numberFlag == false){
                					numberFlag = true;
                					continue;
                				}
                			}
            				// Every byte that was not skipped is stored, including the framing and
            				// marker bytes themselves.
            				if(datalen == data.length) data = Arrays.copyOf(data, datalen * 2);
            				data[datalen]=fullMsgByte[i];
            				datalen++;
            				
            				// byte -128 right after -64 opens or closes an image block
            				if(fullMsgByte[i]==-128){
            					
            					// A -128 opens a block only if the byte just before it was -64
            					// (bgImg1 set), and closes one only if endImg1 is set. Closing
            					// resets every flag and empties the buffer, which drops the image
            					// bytes.
            					if(ImageData ==false){
            						if(bgImg1==true){
            							ImageData =true;
            						}
            					}
            					else{
	            					if(endImg1==true){
	            						ImageData =false;
	            						bgImg1 =false;
	            						endImg1 =false;
	            						sexFlag = false;
	            						kindFlag = false;
	            						numberFlag = false;
	            						datalen =0;
	            					}
            					}            					
            					continue;
            				}
            				// Any other byte cancels a pending -64, so the -64 and -128 must be
            				// next to each other.
            				if(ImageData==false){
            					if(bgImg1==true)bgImg1 =false;            					
            				}
            				if(ImageData==true){
            					if(endImg1==true)endImg1=false;
            				}
            				
            				if(fullMsgByte[i]==-64){
            					if(ImageData ==false){
                                	bgImg1 =true;       						
                				}
                				else{
                					endImg1 = true;
                				}
                				continue;
            				}
            				// byte 125 }
            				if(fullMsgByte[i]==125){
            					// Inside an image block a '}' is stored but does not start a text
            					// frame.
            					if(ImageData==false)bgP = true;
            					continue;
            				}
            				// byte 38 &
            				if(fullMsgByte[i]==38){
            					if(ImageData==false && bgP == true){
	            					// Decodes data[1] through data[datalen-2], dropping the first
	            					// buffered byte and the closing '&'. For example, the buffered
	            					// "}RLO|&" (datalen 6) becomes the 4-byte message "RLO|".
	            					ByteArrayInputStream bmessage = new ByteArrayInputStream(data,1,datalen-1);
	        						byte[] message = new byte[datalen-2] ;
	        						bmessage.read(message);
									String msg = new String(message,"UTF-8");
	        						// A message that is exactly "C" is not queued. The buffer is
	        						// reset either way.
	        						if(msg!=null && msg.compareTo("C")!=0){
	        							_queue.add(_queue.size(), msg);
	        							msg = null;
	    							}    
	        						datalen = 0;
	        						bgP = false;
            					}
            					continue;
            				}
            			}
            }
    }
    

    // constantly reads from the server and passes each complete incoming
    // message to the message checker.
    @Override
    synchronized public void run(){
            // run is synchronized so that wait(delayTime) below holds the monitor, which wait
            // requires.
            String strMsg;
            int gcTimer = 0;

            try {
                    // check for incoming stuff
                    while (_running) {
                    	gcTimer++;
                    try {            		
                    
                        // Blocks until a byte arrives. A successful read resets the failure count.
                        testOnline = _inFromMaster.readByte();
                        timeOut =0;
                        try {
                                recieveDataFromServer();
                                while (_queue.size() > 0) {
                                        strMsg = _queue.firstElement();
                                        messageChecker.incomingMessage(strMsg);
                                        // A message leaves the queue only after incomingMessage
                                        // returns.
                                        _queue.removeElementAt(0);
                                }
                                timeOut =0;
                        } catch (IOException ex) { 
                        	ex.printStackTrace();
                    		timeOut ++;  
                    		SunUtil.log("timeout = "+timeOut, Log.WARN);
                    		// The count grows with each consecutive read failure and resets on
                    		// success, so the loop ends on the 51st failure in a row.
                    		if (timeOut > 50)
                    			break;
                        }
                        } catch (IOException ex) { 
                        	ex.printStackTrace();
                        	
                    		timeOut ++;  
                    		SunUtil.log("timeout = "+timeOut, Log.WARN);
                    		if (timeOut > 50)
                    			break;
                        	
                        }
                        
                        // Each pass waits 50 ms, so reading happens in bursts at most about 20
                        // times a second.
                        wait(delayTime);
                        // Every 1000 passes (about 50 seconds of waits) it asks for garbage
                        // collection.
                        if (gcTimer == 1000)
                        {
                        	Runtime.getRuntime().gc();
                        	gcTimer = 0;	
                        }
                    }
                    Log.e("stop reading", "stop reading");
                    // Reached after halt or too many failures. The checker's listener, if set,
                    // gets the disconnect event with reason 1.
                    _running = false;
                    if (messageChecker.mListener!= null)
                    	messageChecker.mListener.onDisconnectEvent(null, null, 1);
		      } catch(InterruptedException e) {
		    	  // An interrupt during wait ends the thread here, without the disconnect event.
		    	  Log.e("interrupt reading", "interrupt reading");
		      }
    }
    
    /**
     * Only clears the flag; run leaves its loop at the next check.
     */
    public void halt() {
            _running = false;
    }

    public boolean isReading() {
            return _running;
    }
}
