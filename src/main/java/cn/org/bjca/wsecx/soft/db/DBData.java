/*
 * Holds one stored record: its row id, a text type and the raw bytes. The id stays -1 when the
 * record is built with the two-argument constructor.
 */
package cn.org.bjca.wsecx.soft.db;

/**
 * 数据库存储空间每一条记录的实体类
 */
public class DBData {
	private int id = -1;
	private String type = "0";
	private byte[] data = null;

	public DBData(int id, String type, byte[] data) {
		this(type, data);
		this.id = id;
	}

	public DBData(String type, byte[] data) {
		this.type = type;
		// Copies the caller's array, so the caller's later edits don't reach the record. setData
		// and getData share the reference instead.
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
	}

	/**
	 * 返回记录数据
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * 返回ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * 返回类型
	 */
	public String getType() {
		return type;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}


}
