package cn.cyvevo.app.model;

/**
 * Detail of a course, as getCourseDetail returns it.
 */
public class VideoDetail extends Result {

	public String name;
	public String desc;
	public float star;
}
