/*
 * Plays the game's music and sound effects through a lazily created singleton whose constructor
 * registers every entry with loadSounds. play looks an entry up by its id string. Music goes
 * through one looping MediaPlayer that is replaced when the track changes, and effects go through
 * the shared SoundPool. Volumes and enable flags are read each time play runs, and setMusicVolume
 * also applies to the player that is already running.
 */
package game.sound;

import game.gbox.CSfklm_GBox;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Hashtable;

public class SoundManager {
    public int playingId=-1;

    /**
     * Only one music player exists at a time, because play stops and releases the old one before
     * it creates the next.
     */
    MediaPlayer player;

    public float effectVolume = 1f;
    public float musicVolume = 1f;
    public boolean musicEnabled=true;
    public boolean effectsEnabled=true;
    public int currentSoundId=-1;
    /**
     * Maps String.valueOf(id) to a SoundEntry, so a key must have the same form that SoundEntry
     * builds.
     */
    Hashtable sounds = new Hashtable();
    /**
     * Up to 10 streams can play at once on the music stream type, and the last argument sets the
     * sample-rate conversion quality.
     */
    SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

    public static SoundManager instance;
    private SoundManager()
    {
        loadSounds();
    }

    /**
     * The first call builds the manager and so loads every sound.
     */
    public static SoundManager getInstance()
    {
        if(instance==null){
            instance = new SoundManager();
        }
        return instance;
    }

    public void setMusicVolume(float p){
        musicVolume=p;
        if(player!=null){
            player.setVolume(musicVolume, musicVolume);
        }
    }

    public void play(int id){
        String key=String.valueOf(id);
        if(!sounds.containsKey(key)){
            return;
        }

        SoundEntry s=(SoundEntry)sounds.get(key);
        if(s!=null){
            if(s.type==0){
                // When music is off, the requested track is only recorded in currentSoundId and
                // nothing starts.
                if(!musicEnabled){
                    currentSoundId=s.soundId;
                    return;
                }

                if(player!=null){
                    // Asking for the track that is already playing returns early, so calling
                    // play(3) on every frame keeps the loop running without restarting it.
                    if(id==currentSoundId && player.isPlaying()){
                        return;
                    }
                    // The old player is stopped and released before it is replaced, which frees
                    // its native resources.
                    player.stop();
                    player.release();
                    player=null;
                    currentSoundId=id;
                }
                player=new MediaPlayer();
                currentSoundId=s.soundId;

                try{
                    AssetFileDescriptor afd=CSfklm_GBox.instance.getResources().getAssets().openFd(s.fileName);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // openFd gives a descriptor into the package file, so the offset and length
                    // pick out this asset's bytes.
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // prepare runs synchronously and must finish before start.
                    player.prepare();
                    player.setLooping(true);
                    player.start();
                    player.setVolume(musicVolume, musicVolume);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                //effect
                if(!effectsEnabled){
                    return;
                }

                // The same effectVolume is used for left and right, with priority 0, loop 0 so the
                // sound plays once, and rate 1f for normal speed.
                soundPool.play(s.soundPoolId, effectVolume, effectVolume, 0, 0, 1f);
            }
        }
    }

    /**
     * This only affects effects started later. Unlike setMusicVolume, nothing is applied to
     * streams that are already playing.
     */
    public void setEffectVolume(float p){
        effectVolume=p;
    }

    public void pauseMusic(){
        if(player!=null){
            player.pause();
        }
    }

    public void resumeMusic(){
        if(player!=null){
            player.start();
        }
    }

    /**
     * Ids 0 to 3 are music and 10 to 25 are effects. Because the id is the table key, a repeated
     * id would replace the earlier entry.
     */
    public void loadSounds(){
        try{
            SoundEntry s=new SoundEntry(this,this,0, (byte)0,"sound/fengmian.mp3");
            sounds.put(s.key, s);

             s=new SoundEntry(this,this,1, (byte)0,"sound/shop.mp3");
            sounds.put(s.key, s);

             s=new SoundEntry(this,this,2, (byte)0,"sound/gameover.mp3");
            sounds.put(s.key, s);

             s=new SoundEntry(this,this,3, (byte)0,"sound/sence_1.mp3");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,10, (byte)1,"sound/gun_shixue.ogg");
            sounds.put(s.key, s);

             s=new SoundEntry(this,this,11, (byte)1,"sound/button.ogg");
            sounds.put(s.key, s);

             s=new SoundEntry(this,this,12, (byte)1,"sound/zhuangbei.ogg");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,13, (byte)1,"sound/jiesuo.ogg");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,14, (byte)1,"sound/enemy_att.ogg");
            sounds.put(s.key, s);

             s=new SoundEntry(this,this,15, (byte)1,"sound/hand_gun.ogg");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,16, (byte)1,"sound/danke.ogg");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,17, (byte)1,"sound/bolisui.ogg");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,18, (byte)1,"sound/die_1.ogg");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,19, (byte)1,"sound/die_2.ogg");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,20, (byte)1,"sound/die_3.ogg");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,21, (byte)1,"sound/die_4.ogg");
            sounds.put(s.key, s);

             s=new SoundEntry(this,this,22, (byte)1,"sound/bomb.ogg");
            sounds.put(s.key, s);

             s=new SoundEntry(this,this,23, (byte)1,"sound/mach_gun.ogg");
            sounds.put(s.key, s);

             s=new SoundEntry(this,this,24, (byte)1,"sound/shot_gun.ogg");
            sounds.put(s.key, s);

            s=new SoundEntry(this,this,25, (byte)1,"sound/buzu.ogg");
            sounds.put(s.key, s);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
