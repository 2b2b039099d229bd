/*
 * Records the screen to an MPEG-4 file by mirroring the display, through a MediaProjection, onto a
 * MediaRecorder surface. The host context must be a GameActivity, which supplies the display
 * metrics, the projection manager and the busy and volume hooks. Callers set the output path
 * first. onActivityResult then turns the capture grant into a projection, prepares the recorder,
 * creates the virtual display and starts recording. stopRecording undoes these steps and hands the
 * file to finishRecording, which deletes an empty result and registers the path with the media
 * scanner.
 */
package media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.util.Log;

import app.android.GameActivity;

import java.io.File;
import java.io.IOException;

public class ScreenRecorder {
	private final Context context;
	
	private MediaRecorder recorder;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
    private boolean recording = false;
	private String filePath;
	
	public ScreenRecorder(Context context)
	{
		this.context = context;
		// One recorder is created here and reused: prepareRecorder sets it up again for each
		// recording.
		recorder = new MediaRecorder();	
	}

	public static Bitmap extractFrame(String videoPath)
	{
		Bitmap bitmap = null;
		// Reads one representative frame from a saved video. Errors are printed, and the method
		// returns null.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        }
		catch (IllegalArgumentException e)
		{
            e.printStackTrace();
        }
		catch (RuntimeException e)
		{
            e.printStackTrace();
        }
		finally
		{
            try
            {
                // Release runs in finally so the retriever is freed even when reading fails. A
                // RuntimeException from release is ignored.
                retriever.release();
            }
            catch (RuntimeException ex)
            {}
			catch (IOException e1)
			{
                e1.printStackTrace();
            }
        }

	    return bitmap;
	}
	
	private VirtualDisplay createVirtualDisplay()
	{
		DisplayMetrics metrics = ((GameActivity)context).displayMetrics;
        int density = metrics.densityDpi;
        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
        
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        
        Log.e("RECORDER", "Getting virtual display: width: "+width+", height: "+height);
        
        try
        {
        	// The recorder's surface is only valid after prepare, which is why onActivityResult
        	// calls prepareRecorder first.
        	return mediaProjection.createVirtualDisplay(getClass().getSimpleName(), width,
                    height, density, flags, recorder.getSurface(), null, null);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return null;
        }
	}
	
	public void finishRecording()
	{
		if (filePath == null)
			return;
        //Delete the recording if it is empty
        File file = new File(filePath);
        Log.d("RECORDER", "Filepath: "+filePath + ", File size: "+file.length());
        // length() is also 0 for a file that does not exist. The scan below still runs on the path
        // after a delete.
        if(file.length() == 0)
            file.delete();

        //Register the recording with the media scanner
        String[] paths = {filePath};
		try
		{
			MediaScannerConnection.scanFile(context, paths, new String[]{"video/mp4"}, null);
		}
		catch (Exception e)
		{
		}
	}

	public void onActivityResult(int result, Intent data)
	{
        Log.e("RECORDER", "setting media project from activity result");
	    // The result code and intent come from the screen-capture consent screen.
	    mediaProjection = ((GameActivity)context).projectionManager.getMediaProjection(result, data);
	    prepareRecorder();
		// Each recording gets a display of its own on its recorder's surface: stopRecording
		// releases it.
		if (virtualDisplay == null)
		{
	        Log.e("RECORDER", "setting up null virtual display in activity result");
	        virtualDisplay = createVirtualDisplay();
		}

        try
        {
            Log.e("RECORDER", "starting recording from activity result");
            // If start throws, recording stays false, so a later stopRecording does nothing.
            recorder.start();
            ((GameActivity) context).setBusy(true);
            recording = true;

            // The volume is changed only for a user without a subscription (isAdShowing() is
            // true for a subscriber).
            if (!((GameActivity) context).isAdShowing())
                ((GameActivity) context).setVolume(3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void setOutputPath(String outputPath){
	    this.filePath = outputPath;
    }

	public void stopRecording()
	{
		// The guard keeps stop from being called on a recorder that never started.
		if (recording)
		{
			recorder.stop();
			recording = false;
			// A failed createVirtualDisplay left no display to release.
			if (virtualDisplay != null)
				virtualDisplay.release();
			virtualDisplay = null;
			// Each capture grant gives a projection of its own, so this one ends with its recording.
			mediaProjection.stop();
			((GameActivity) context).setBusy(false);
			finishRecording();
		}
	}

	private void prepareRecorder()
	{
		DisplayMetrics metrics = ((GameActivity)context).displayMetrics;
		// Setter order matters to MediaRecorder: the source comes before the output format, and
		// the format comes before the encoder, size and output file.
		recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
		// filePath must be set through setOutputPath before onActivityResult calls this method.
		recorder.setOutputFile(filePath);
		try
		{
			// A failed prepare is only printed. The later start then throws, and onActivityResult
			// catches it.
			recorder.prepare();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
