/*
 * Describes one sound asset, keyed by the decimal string of its id. Effect entries are loaded into
 * the manager's SoundPool when they are built, while music entries keep soundPoolId -1 and are
 * streamed later by SoundManager.play.
 */
package game.sound;

import android.content.res.AssetFileDescriptor;

import game.gbox.CSfklm_GBox;

public class SoundEntry {
    public int soundId;
    public String key;
    public byte type;//0 - music ; 1 - effect
    public String fileName;
    public int soundPoolId;
    final SoundManager manager;

    public SoundEntry(SoundManager owner,SoundManager sm,int id,byte type,String fileName){
        this.manager=owner;
        soundId=id;
        this.type=type;
        this.fileName=fileName;
        key=String.valueOf(id);
        if(type==0){
            soundPoolId=-1;
        }else {
            try{
                AssetFileDescriptor afd= CSfklm_GBox.instance.getAssets().openFd(this.fileName);
                // The sample id returned by load is what SoundManager.play later hands to
                // soundPool.play.
                soundPoolId=sm.soundPool.load(afd, 1);
                afd.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
