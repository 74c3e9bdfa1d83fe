package cn.cyvevo.app.model;

public class SideBar extends Result {
    /**
     * Counts and balance sent by the server for the side menu.
     */
    public int wallet;//钱包
    public int taskDoing;//需要拍摄
    public int taskExamineing;//审核中任务数
    public int unread;//消息数
}
