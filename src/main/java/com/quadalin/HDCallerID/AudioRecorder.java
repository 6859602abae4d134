package com.quadalin.HDCallerID;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records microphone audio to a 3GP file on external storage. Each start() takes a new
 * MediaRecorder, which stop() releases, so an instance can record again after a stop.
 */
public final class AudioRecorder {
	MediaRecorder recorder;

	String filePath;

	/**
	 * Creates a recorder that writes to a new timestamped file on external
	 * storage.
	 */
	public AudioRecorder(Context context) {
		// The millisecond timestamp gives each recording its own file name.
		this.filePath = buildPath("/" + context.getString(R.string.audio_path)
				+ "/Record" + System.currentTimeMillis() + ".3gp");
	}

	/**
	 * Points the recorder at a new timestamped file.
	 */
	public final void renewFilePath(Context context) {
		this.filePath = buildPath("/" + context.getString(R.string.audio_path)
				+ "/Record" + System.currentTimeMillis() + ".3gp");
	}

	/**
	 * Returns the absolute path to the given file name and relative path.
	 */
	private static String buildPath(final String name) {
		// Example: "rec/a" becomes "<external root>/rec/a.3gp". Any dot anywhere in the path stops
		// the extension from being added.
		String absName = name;
		if (!absName.startsWith("/")) {
			absName = "/" + absName;
		}
		if (!absName.contains(".")) {
			absName += ".3gp";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ absName;
	}

	boolean recording = false;

	public final void start() throws IOException {
		final String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			throw new IOException(
					"SD Card is not mounted.  It is "
							+ state
							+ ".");
		}

		// make sure the directory we plan to store the recording in exists
		final File directory = new File(filePath).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException(
					"Path to file could not be created.");
		}

		// MediaRecorder needs this order: source, then format, then encoder and output file, all
		// before prepare().
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filePath);

		// Failures in prepare or start are printed and passed on to the caller, and leave the
		// recorder not recording.
		try {

			recorder.prepare();
			recorder.start();
			recording = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public final void stop() throws IOException {
		recording = false;
		// The recorder is released even when stop throws, e.g. right after start.
		try {
			recorder.stop();
		} finally {
			recorder.release();
		}
	}
}
