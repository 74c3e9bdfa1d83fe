package cn.cyvevo.app.model;

import java.util.List;

/**
 * A chapter of a course with its videos.
 */
public class VideoChapter {

	public String name;
	public List<Video> list;

	public static class Video {
		/** Sent as video_id when the video is watched. */
		public int video_id;
		public String name;
		/** Seconds. */
		public int video_length;
	}
}
