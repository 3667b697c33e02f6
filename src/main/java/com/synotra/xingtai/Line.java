/*
 * Row type stored by DAOImpl in table line: _id is the autoincrement key left to SQLite, and the
 * three strings come from Utils' line parsing.
 */
package com.synotra.xingtai;

import com.synotra.xingtai.db.Column;
import com.synotra.xingtai.db.ID;
import com.synotra.xingtai.db.TableName;

/**
 * 保存的线路（字段同Utils给出的linename、lineId、lineAES）
 */
@TableName("line")
public class Line {

	@ID(autoincrement = true)
	@Column("_id")
	public int id;

	@Column("linename")
	public String linename;

	@Column("lineId")
	public String lineId;

	@Column("lineAES")
	public String lineAES;
}
