/*
 * Tracks Android MediaPlayers by item id and drives them as a group: prepare creates and prepares
 * one per URL, pauseAll and releaseAbove act on stored players, and releaseAll empties the map.
 * The manager is each player's listener, starting it once prepared and releasing and forgetting it
 * on completion.
 */
package com.jalnerix.api;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MediaPlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

    private HashMap<Integer, MediaPlayer> players;

    public MediaPlayerManager(){
        players = new HashMap<>();
    }

    public void pauseAll(){
        Iterator iter = players.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry item = (Map.Entry) iter.next();
            MediaPlayer value = (MediaPlayer) item.getValue();
            try{
                if(value.isPlaying()){
                    value.pause();
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    // Releases players whose key is above currentItemID and starts the rest
    public void releaseAbove(int currentItemID){
        // Keys are collected and removed after the loop, because removing from the HashMap while
        // iterating its entry set would throw ConcurrentModificationException. Example: with
        // players 1, 2 and 3 and currentItemID 2, player 3 is released while 1 and 2 are started.
        ArrayList<Integer> keysToRemove = new ArrayList<>();
        Iterator iter = players.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry item = (Map.Entry) iter.next();
            int key = (int) item.getKey();
            MediaPlayer value = (MediaPlayer) item.getValue();
            try{
                if(key > currentItemID){
                    keysToRemove.add(key);
                    if(value != null){
                        value.stop();
                        value.release();
                    }
                } else {
                    value.start();
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        for(int key : keysToRemove){
            players.remove(key);
        }
    }

    /**
     * prepare() blocks until the player is ready. An IOException is only printed, and the player
     * is still stored. A repeated itemId replaces the earlier map entry.
     */
    public void prepare(String url, int itemId){
        MediaPlayer mediaPlayer = new MediaPlayer();
        if(mediaPlayer != null){
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            try{
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
            } catch(IOException ex){
                ex.printStackTrace();
            }
            players.put(itemId, mediaPlayer);
        }
    }

    public void releaseAll(){
        Iterator iter = players.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry item = (Map.Entry) iter.next();
            try{
                MediaPlayer value = (MediaPlayer) item.getValue();
                if(value != null){
                    value.stop();
                    value.release();
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        players.clear();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Removes the first map entry whose value is this player, so the map no longer holds a
        // released player.
        players.values().remove(mp);
        try{
            mp.stop();
            mp.release();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so Android does not follow it with
        // onCompletion and the player stays in the map.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

}
