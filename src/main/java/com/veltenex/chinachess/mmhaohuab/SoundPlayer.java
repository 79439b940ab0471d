/*
 * Loads eight game sound effects into one SoundPool, keyed by the INDEX_ constants, and plays them
 * only while the musicOn flag is set. A single shared instance is built lazily by getInstace from
 * the first context it receives. Start and Stop only toggle the flag and do not touch the pool.
 * release frees the pool and clears the shared instance, so the next getInstace call builds and
 * loads a fresh one.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
	public static final int INDEX_START = 1;//开始
	public static final int INDEX_MOVE = 2;//移动
	public static final int INDEX_CHIOCE = 3;//选中棋子
	public static final int INDEX_CHECK = 4;//将军
	public static final int INDEX_CAPTURED = 5;//吃子
	public static final int INDEX_LOSE = 6;//失败
	public static final int INDEX_WIN = 7;//胜利
	public static final int INDEX_WRONG = 8;//走法错误
	
	/**
	 * Shared instance; release sets it back to null.
	 */
	private static SoundPlayer self = null;
	
    /**
     * Only the first call's context is used; later calls return the cached instance and ignore
     * their argument.
     */
    public  static SoundPlayer getInstace(Context context) {
    	if(self == null)
    		self = new SoundPlayer(context);
        return self;
    }
    
	private Context context = null;
	/**
	 * Starts false, so playSounds is silent until Start is called or this public field is set.
	 */
	public  boolean musicOn = false;//是否播放声音
    private SoundPool soundPool;//声音池 
    /**
     * Maps each INDEX_ constant to the sound ID that SoundPool.load returns for its resource.
     */
    private HashMap<Integer, Integer> spMap;//声音资源数据结构
    private SoundPlayer(Context context) {
        this.context = context;
        init();
    }
    @SuppressLint("UseSparseArrays")
	private void init () {
        // Up to 10 streams can play at once, routed to the music audio stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5 );
        spMap = new HashMap<Integer, Integer>();
        // SoundPool.load works asynchronously, so a sound played before its loading finishes may
        // not be heard.
        spMap.put(INDEX_START, soundPool.load(context, R.raw.start, 1));//开始
        spMap.put(INDEX_MOVE, soundPool.load(context, R.raw.move, 1));//移动
        spMap.put(INDEX_CHIOCE, soundPool.load(context, R.raw.chioce, 1));//选中棋子
        spMap.put(INDEX_CHECK, soundPool.load(context, R.raw.check, 1));//将军
        spMap.put(INDEX_CAPTURED, soundPool.load(context, R.raw.captured, 1));//吃子
        spMap.put(INDEX_LOSE, soundPool.load(context, R.raw.lose, 1));//失败
        spMap.put(INDEX_WIN, soundPool.load(context, R.raw.win, 1));//胜利
        spMap.put(INDEX_WRONG, soundPool.load(context, R.raw.wrong, 1));//走法错误
    }
    
    public void playSounds(int index) {
    	if(musicOn)
    		soundPool.play(spMap.get(index), 1f, 1f, 0, 0, 1f);
    }
    public void Stop()
    {
    	musicOn = false;
    }
    
    public void Start()
    {
    	musicOn = true;
    }
    
    public void release () {
    	if (soundPool != null) {
    		soundPool.release();
    		soundPool = null;
    	}
    	self = null;
    }
}
