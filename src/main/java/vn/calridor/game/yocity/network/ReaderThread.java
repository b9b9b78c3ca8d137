/*
 * Reads the server's byte stream on its own thread, cuts it into text messages and hands each to a
 * MessageChecker in arrival order. run blocks for one byte, then recieveDataFromServer reads
 * whatever else is available, with that byte in front. Scanner state persists between calls, so a
 * message split across reads is joined in the data buffer. A text message runs from '}' to '&';
 * blocks opened by the bytes -64, -128 and closed by -64, -128 are buffered and then discarded.
 */
package vn.calridor.game.yocity.network;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import vn.calridor.game.util.SunUtil;

public class ReaderThread extends Thread {
	private volatile boolean _running = true;
	private DataInputStream _inFromMaster;
	private long delayTime = 50;
	public Vector<String> _queue;
	public NetworkApi myApp;
	/**
	 * Bytes of the message in progress, kept across calls; starts at 5000 and doubles when full.
	 */
	private byte[] data;
	private byte testOnline = 0;

	private MessageChecker messageChecker;

	/**
	 * Count of consecutive IOExceptions; each successful read resets it.
	 */
	public int timeOut;
	private int datalen;

	public int imageCount = 0;
	/**
	 * Scanner state: ImageData while inside a block, bgImg1 and endImg1 after a -64 outside or
	 * inside one, the three flags below for skipped bytes, and bgP once a '}' has opened a text
	 * message.
	 */
	private boolean ImageData = false;
	private boolean sexFlag = false;
	private boolean kindFlag = false;
	private boolean numberFlag = false;
	private boolean bgImg1 = false;
	private boolean endImg1 = false;
	private boolean bgP = false;

	public ReaderThread(Socket socket, NetworkApi app, MessageChecker msgChecker) {
		_queue = new Vector<String>();
		this.myApp = app;
		messageChecker = msgChecker;

		try {
			_inFromMaster = new DataInputStream(socket.getInputStream());
			timeOut = 0;
		} catch (IOException ex) {
			_running = false;
			return;
		} catch (NullPointerException ex) {
			_running = false;
			return;
		}

		data = new byte[5000];
		datalen = 0;
	}

	public void setIncommingMessageListener(String strPrefixListener,
			IncommingMessageListener listen) {
		messageChecker.setIncommingMessageListener(strPrefixListener, listen);
	}

	/**
	 * Walks the batch one byte at a time. Example: with data empty, the bytes }LO|x& store '}' and
	 * set bgP, then store L, O, |, x and &, giving datalen 6. At '&' the message is data[1..4],
	 * "LO|x", without the leading '}' or the '&'. A message equal to C is dropped instead of
	 * queued.
	 */
	private void recieveDataFromServer() throws IOException {
		int msglength = _inFromMaster.available();
		if (msglength >= 0) { // also when testOnline, the byte already read, came alone
			System.out.println(msglength);
			byte fullMsgByte[] = new byte[msglength + 1];
			fullMsgByte[0] = testOnline;
			_inFromMaster.read(fullMsgByte, 1, msglength);
			for (int i = 0; i < msglength + 1;) {
				if (ImageData) {
					// The first three bytes inside a block are skipped rather than stored.
					if (!sexFlag) {
						sexFlag = true;
						i++;
						continue;
					}

					if (!kindFlag) {
						kindFlag = true;
						i++;
						continue;
					}

					if (!numberFlag) {
						numberFlag = true;
						i++;
						continue;
					}
				}

				// A 5000-byte buffer becomes 10000 when the 5001st byte arrives.
				if (datalen == data.length) {
					data = Arrays.copyOf(data, datalen * 2);
				}
				data[datalen] = fullMsgByte[i];
				datalen++;

				// -128 enters a block when the previous byte was -64 outside one. It leaves the
				// block, dropping everything accumulated, when the previous byte was -64 inside
				// one.
				if (fullMsgByte[i] == -128) {
					if (!ImageData) {
						if (bgImg1) {
							ImageData = true;
						}
					} else {
						if (endImg1) {
							ImageData = false;
							bgImg1 = false;
							endImg1 = false;

							sexFlag = false;
							kindFlag = false;
							numberFlag = false;

							datalen = 0;
						}
					}
					i++;
					continue;
				} else if (!ImageData && bgImg1) {
					bgImg1 = false;
				}

				if (ImageData) {
					endImg1 = false;
				}

				if (fullMsgByte[i] == -64) {
					if (!ImageData) {
						bgImg1 = true;
					} else {
						endImg1 = true;
					}
					i++;
					continue;
				}

				// The '}' is still stored in data, which is why extraction starts at offset 1.
				if (fullMsgByte[i] == '}') {
					if (!ImageData) {
						bgP = true;
					}
					i++;
					continue;
				}

				// A '&' with no open text message, or inside a block, is just stored.
				if (fullMsgByte[i] == '&') {
					if (!ImageData && bgP) {
						ByteArrayInputStream bmessage = new ByteArrayInputStream(
								data, 1, datalen - 1);
						byte[] message = new byte[datalen - 2];
						bmessage.read(message);
						String msg = new String(message, "UTF-8");
						if (msg != null && msg.compareTo("C") != 0) {
							_queue.add(_queue.size(), msg);
							msg = null;
						}
						datalen = 0;
						bgP = false;
					}
					i++;
					continue;
				}

				i++;
			}
		}
	}

	@Override
	public synchronized void run() {
		try {
			int gcTimer = 0;
			while (_running) {
				gcTimer++;
				try {
					testOnline = _inFromMaster.readByte();
					timeOut = 0;
					try {
						recieveDataFromServer();
						// Listeners therefore run on this thread, before the next read.
						while (_queue.size() > 0) {
							messageChecker.incomingMessage(_queue.firstElement());
							_queue.removeElementAt(0);
						}
						timeOut = 0;
					} catch (IOException e) {
						e.printStackTrace();
						timeOut++;
						SunUtil.log("timeout = " + timeOut, Log.WARN);
						if (timeOut > 50) {
							break;
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					timeOut++;
					SunUtil.log("timeout = " + timeOut, Log.WARN);
					if (timeOut > 50) {
						break;
					}
				}

				wait(delayTime);

				if (gcTimer == 1000) {
					Runtime.getRuntime().gc();
					gcTimer = 0;
				}
			}
			Log.e("stop reading", "stop reading");
			_running = false;
			if (messageChecker.mListener != null) {
				messageChecker.mListener.onDisconnectEvent(null, null, 1);
			}
		} catch (InterruptedException e) {
			Log.e("interrupt reading", "interrupt reading");
		}
	}

	/**
	 * Takes effect at the next loop check; a thread blocked in readByte waits until a byte arrives
	 * or the socket is closed.
	 */
	public void halt() {
		_running = false;
	}

	public boolean isReading() {
		return _running;
	}
}
