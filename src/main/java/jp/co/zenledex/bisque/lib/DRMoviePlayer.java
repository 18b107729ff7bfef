/*
 * Shows one video at a time in a VideoView that is added to the given layout at a stored
 * rectangle, and reports start and finish to native code. setFile or setUri picks the source and
 * setRect sets the placement. play then creates the view on first use, and playback begins once
 * the media is prepared. stop removes and discards the view, so a later play builds a new one.
 * onSuspend saves the position and paused state and then stops. onResume plays again, and the
 * prepared listener restores the saved position and state without firing the start or finish
 * callbacks.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

// 1インスタンスで一本の動画だけを再生する
public class DRMoviePlayer {
	private boolean			m_isPaused		= false;
	private String			m_source		= null;
	private Uri				m_uri			= null;
	private int				m_x				= 0;
	private int				m_y				= 0;
	private int				m_width			= 0;
	private int				m_height		= 0;
	/**
	 * True from onSuspend until the next prepare finishes; while it is set, stop and the prepared
	 * listener skip their native callbacks.
	 */
	private boolean			m_isSuspendSequence	= false;
	private boolean			m_isPausedOnSuspend	= false;
	/**
	 * -1 means no position is saved; onSuspend fills it from the view, and it is reset after the
	 * seek on re-prepare.
	 */
	private int				m_posOnPause	= -1;
	private VideoView		m_videoView		= null;
	private Activity		m_context		= null;
	private RelativeLayout	m_layout		= null;

	public DRMoviePlayer (Activity context, RelativeLayout layout) {
		m_context	= context;
		m_layout	= layout;
	}
	////////////////////////////////////////////////////////////////////////////////
	public void onSuspend() {
		if(m_videoView != null) {
			m_isSuspendSequence		= true;
			// Must be read before stop, because stop clears m_isPaused.
			m_isPausedOnSuspend		= isPaused();
			m_posOnPause			= m_videoView.getCurrentPosition ();
			stop();
		}
	}
	////////////////////////////////////////////////////////////////////////////////
	public void onResume() {
		// The flag is only set when a suspend found a live view, so a resume after a plain stop,
		// or with no video, plays nothing.
		if (m_isSuspendSequence) {
			play();
		}
	}
	////////////////////////////////////////////////////////////////////////////////
	public boolean setFile (String source) {
		m_source	= source;
		m_uri 		= null;

		return true;
	}
	////////////////////////////////////////////////////////////////////////////////
	public boolean setUri (String uri) {
		boolean	success	= true;

		m_source	= null;
		// A null uri still clears the file source but leaves any earlier m_uri in place, and the
		// method returns false.
		if (uri == null) {
			success = false;
		}
		else {
			m_uri	= Uri.parse (uri);
		}

		return	success;
	}
	////////////////////////////////////////////////////////////////////////////////
	public boolean setRect (int x, int y, int w, int h) {
		m_x			= x;
		m_y			= y;
		m_width		= w;
		m_height	= h;

		return true;
	}
	////////////////////////////////////////////////////////////////////////////////
	public boolean play() {
		boolean	success	= true;

		// If a view already exists, play just resumes it; otherwise a new view is built and
		// playback waits for the prepared callback.
		if (m_videoView != null) {
			m_videoView.start();
			m_isPaused	= false;
		}
		else {
			if ((m_source == null) && (m_uri == null)) {
				success	= false;
			}
			else {
				m_videoView		= new VideoView (m_context);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams (m_width, m_height);
				param.leftMargin	= m_x;
				param.topMargin		= m_y;
				m_videoView.setLayoutParams (param);
				m_layout.addView (m_videoView, param);

				m_videoView.setZOrderOnTop (true);

				m_videoView.setOnPreparedListener (new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared (MediaPlayer mp) {
						if(m_isSuspendSequence) {
							m_videoView.seekTo(m_posOnPause);
							m_posOnPause	= -1;
							if(m_isPausedOnSuspend) {
								m_videoView.pause();
							}
							else {
								m_videoView.start();
							}
							// Example: suspended at 12000 ms while paused, the view seeks to
							// 12000, stays paused, and m_isPaused becomes true.
							m_isPaused = m_isPausedOnSuspend;
						}
						else {
							m_videoView.start();
							m_isPaused	= false;
						}

						// Resuming after a suspend is not reported to native code as a new start.
						if(!m_isSuspendSequence) {
							nativeCallbackMovieStarted();
						}
						m_isPausedOnSuspend	= false;
						m_isSuspendSequence	= false;
					}
				});

				m_videoView.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion (MediaPlayer mp) {
						// Reaching the end goes through stop, which removes the view and reports
						// finish.
						stop();
					}
				});

				if(m_source != null) {
					m_videoView.setVideoPath( m_source );
				}
				else if(m_uri != null) {
					m_videoView.setVideoURI( m_uri );
				}
			}
		}

		return success;
	}
	////////////////////////////////////////////////////////////////////////////////
	public boolean stop() {
		boolean success	= false;

		if(m_videoView != null) {
			m_videoView.stopPlayback();
			m_layout.removeView( m_videoView );
			m_videoView		= null;
			m_isPaused		= false;

			// During a suspend the finish callback is skipped, since playback resumes later.
			if(!m_isSuspendSequence) {
				nativeCallbackMovieFinished();
			}

			success	= true;
		}

		return success;
	}
	////////////////////////////////////////////////////////////////////////////////
	public boolean pause() {
		boolean success	= false;

		if(m_videoView != null) {
			// Returns false without changing state when there is no view or the view reports that
			// it cannot pause.
			if(m_videoView.canPause()) {
				m_videoView.pause();
				m_isPaused	= true;
				success		= true;
			}
		}

		return success;
	}
	////////////////////////////////////////////////////////////////////////////////
	public boolean isPlaying() {
		// True whenever a view exists, including while paused or still preparing.
		return m_videoView != null;
	}
	////////////////////////////////////////////////////////////////////////////////
	public boolean isPaused() {
		return m_isPaused;
	}
	////////////////////////////////////////////////////////////////////////////////
	public static native void	nativeCallbackMovieStarted();
	public static native void	nativeCallbackMovieFinished();
}
