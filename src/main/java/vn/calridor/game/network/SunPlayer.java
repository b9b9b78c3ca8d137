/*
 * Plain data holder for one player's profile, appearance and record; reset restores only the
 * per-game flags (rank, playing, owner, turn) to their starting values.
 */
package vn.calridor.game.network;

public class SunPlayer {

	public String name;
	public int sex;
	public int money;
	public int clothes;
	public int hair;
	public int hat;
	public int experience;
	public int level;
	public int win;
	public int lose;
	public int exit;
	public int coin;
	
	public int id;

	public int rank = -1;
	public boolean isPlaying = true;
	public boolean isOwner = false;
	public boolean isTurn = false;
	
	public void reset(){
		rank = -1;
		isPlaying = true;
		isOwner = false;
		isTurn = false;
	}
}
