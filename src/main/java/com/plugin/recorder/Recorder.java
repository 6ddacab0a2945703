/*
 * Records microphone audio to a file and plays recorded files back through the speaker, for calls
 * coming from Unity. All state is static, so the class holds at most one recorder and one player
 * at a time. PlayRecAudio raises music volume and switches the audio mode, and StopRecAudio undoes
 * both. When playback ends on its own, the completion listener stops the player and then tells the
 * Unity listener which file finished.
 */
package com.plugin.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.plugin.unitymsg.PluginUnityMsg;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Date;

public class Recorder {
	private static MediaRecorder s_recorder = null;
	/**
	 * Holds the start time in epoch milliseconds while recording; StopRecord overwrites it with
	 * the elapsed milliseconds.
	 */
	private static long s_curTime = 0;
	public static boolean StartRecord(String path_full_path) {
		// Finalizes any earlier recording first, so its file is closed and the single static
		// recorder can be replaced.
		StopRecord();
		if (path_full_path == null) {
			Log.e("Recorder", "StartRecord invalid rootPath");
			return false;
		}

		File file = new File(path_full_path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		try {
			s_recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then output format, then encoder and its
			// settings, then output file, prepare and start.
			s_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			s_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 输出文件格式
			s_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频编码
	        s_recorder.setAudioEncodingBitRate(4750);
	        s_recorder.setAudioChannels(1);
			s_recorder.setOutputFile(path_full_path);
			s_recorder.prepare();
			s_recorder.start();
			s_curTime = new Date().getTime();
		} catch (Exception e) {
			Log.e("Recorder", "start false" + "   " + e.getMessage() );
			e.printStackTrace();
			// Clearing a half-configured recorder here makes a later StopRecord return 0.
			if (s_recorder != null) {
				s_recorder.release();
				s_recorder = null;
			}
			return false;
		}
		Log.e("Recorder", "start file:" + path_full_path);
		return true;
	}
	public static float StopRecord() {
		Log.e("Recorder", "StopRecord");
		if (s_recorder != null) {
			try {
				s_recorder.stop();
			} catch (RuntimeException e) {
				// Stopping before any audio was captured throws; the recorder is still released.
				Log.e("Recorder", "stop false" + "   " + e.getMessage() );
			}
			s_recorder.release();
			s_recorder = null;
			// Example: started at 10000 ms and stopped at 13500 ms gives 3500, returned as 3.5
			// seconds; a second StopRecord finds no recorder and returns 0.
			s_curTime = new Date().getTime() - s_curTime;
			return s_curTime / 1000.f;
		}
		return 0.0f;
	}
	private static String s_filePath = "";
	private static MediaPlayer s_mediaPlayer = null;
	private static String s_listenerName = "";
	private static String s_completedCallback = "";
	private static int s_volume = 7;
	public static boolean PlayRecAudio(String filePath, String listenerName,String completedCallback) {

        // Stored before the null check and read again by the completion listener, so the latest
        // call's listener, callback and path are the ones reported.
        s_filePath = filePath;
        s_listenerName = listenerName;
        s_completedCallback = completedCallback;

		if (s_filePath == null) {
			Log.e("Recorder", "PlayRecAudio failed ! invalid root path");
			return false;
		}

		// The player is built once and reused, and reset below returns it to idle so a new data
		// source can be set; after StopRecAudio clears the field, the next call builds a fresh
		// player with its listener.
		if (s_mediaPlayer == null) {
			s_mediaPlayer = new MediaPlayer();
			s_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// StopRecAudio releases the player and clears the field before the Unity
					// message, which carries the finished file's path.
					if (s_mediaPlayer != null) {
						StopRecAudio();
                        try {
                            PluginUnityMsg.SendUnityMessage(s_listenerName , s_completedCallback, s_filePath);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
					}
				}
			});
		}
		try {
			AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			// The current music volume is saved before raising it to the maximum; StopRecAudio
			// writes it back.
			s_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			Log.e("Recorder", "AudioMode : MODE_IN_CALL");
			s_mediaPlayer.reset();
			s_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			s_mediaPlayer.setDataSource(s_filePath);
			s_mediaPlayer.prepare();
			s_mediaPlayer.start();
			Log.e("Recorder", "PlayRecAudio");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Recorder", "PlayRecAudio failed :" + e.getMessage());
			StopRecAudio();
			return false;
		}
		return true;
	}

	/**
	 * Safe to call repeatedly; only the first call after playback releases the player and restores
	 * the saved volume, the normal audio mode and the speaker.
	 */
	public static void StopRecAudio() {
		if (s_mediaPlayer != null) {
			try {
				s_mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// A player whose data source or prepare failed cannot stop; it is still released.
				Log.e("Recorder", "Stop failed :" + e.getMessage());
			}
			s_mediaPlayer.release();
			s_mediaPlayer = null;
			AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, s_volume, 0);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
			Log.e("Recorder", "Stop");
		}
	}
}
