package com.lge.music.smartshare;

import java.util.Comparator;

/**
 * <p>类名称：DataInfo</p>
 * <p>类描述：SmartShare相关数据，用来标识 服务器信息/媒体信息/专辑信息/歌曲信息 等</p>
 */
public class DataInfo {
	
	public static Comparator<DataInfo> comparator = new Comparator<DataInfo>() {       
		  
        @Override  
        public int compare(DataInfo lhs, DataInfo rhs) {  
            // Ordering is by contentId ascending; ids are compared directly so any long range
            // gives the correct sign.
            return lhs.contentId < rhs.contentId ? -1 : (lhs.contentId == rhs.contentId ? 0 : 1);  
        }  
    };  
    
	/**
	 * Fields default to -1 or null to mean "not set"; callers test against these values rather
	 * than zero.
	 */
	public long serverId = -1;
	public boolean isDevice = false;
	public int size = 0;
	public int type = -1;
	public long contentId = -1;
	public long albumId = -1;
	public String path = null;
	public String title = null;
	public String date = null;
	public boolean isFolder = false;
	public boolean isPlaylist = false;
	
	public DataInfo(long contentId, long albumId, String path, String title) {
		this.contentId = contentId;
		this.albumId = albumId;
		this.path = path;
		this.title = title;
	}
	
	public DataInfo() {
		
	}

	/**
	 * 获取服务器ID
	 * @return 服务器ID
	 */
	public long getServerId() {
		return serverId;
	}

	/**
	 * 获取媒体ID
	 * @return long類型
	 */
	public long getMediaId() {
		// Media ID and contentId are the same field, so getMediaId and setMediaId read and write
		// contentId.
		return contentId;
	}

	/**
	 * 设置媒体ID
	 * @param mediaId long類型
	 */
	public void setMediaId(long mediaId) {
		this.contentId = mediaId;
	}

	/**
	 * 获取专辑ID
	 * @return 专辑ID
	 */
	public long getAlbumId() {
		return albumId;
	}

	/**
	 * 设置专辑ID
	 * @param albumId 专辑ID
	 */
	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	/**
	 * 获取数据路径
	 * @return 数据路径
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 设置数据路径
	 * @param path 数据路径
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 获取title
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置Title
	 * @param title title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
