/*
 * Builds and migrates the SQLite database for checklist topics, their display groups, the items in
 * each group, the choices offered per item and, from schema version 2 on, job records with per-job
 * item values. onCreate writes the full schema with one sample topic, then runs the same two
 * migration steps that onUpgrade applies. A new install and an upgraded file therefore end with
 * the same columns. The file name depends on the static input type read when the helper is built.
 */
package app.checklist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppUtils;
import app.util2.ValidationUtil;

public class CheckDbHelper extends SQLiteOpenHelper {

	/**
	 * Schema version is 3, so onUpgrade runs for files created at version 1 or 2. The file name is
	 * namePrefix followed by getDbFileName(): prefix "p" with input type 2 opens "pCI2.db".
	 */
	public CheckDbHelper(Context context, String namePrefix ) {
		super(context, namePrefix+getDbFileName(), null, 3);
	}
	
	// 資料庫檔名: CI + 輸入類型 + .db
	public static String getDbFileName() {
		// Reads AppUtils.currentInputType at each call, so every input type gets its own database
		// file. Changing that value before building a helper opens a different file rather than
		// switching data inside one.
		return "CI"+AppUtils.currentInputType+".db";
	}
	
	/**
	 * Version 2 step. It must run after topic exists because it alters that table, and running it
	 * twice fails at the alter because SQLite rejects a duplicate column name.
	 */
	private void addJobTables(SQLiteDatabase db) {
		String sql;
		ValidationUtil.logDebug("up002");
		// Existing topic rows read jobid as '' from the default, so no separate update is needed.
		sql="alter table topic add jobid text default ''";
		db.execSQL(sql);
		
		sql="create table jobrecord ("
			+ "  id text not null," 	
			+ "  topicid text not null,"  // 目前進行中的項目
			+ "  title text default '',"
			+ "  updatetime text default '',"   // 完成時期 yyyy/MM/dd kk:mm
			+ "  constraint pk_jobrecord primary key (id)" 
			+ ")";
		db.execSQL(sql);
		// Serves lookups filtered by topicid and sorted by updatetime.
		sql="create index jobrecord_inx0 ON jobrecord (topicid,updatetime)";
		db.execSQL(sql);
		
		// One row per item per job: the composite key (jobid, itemid) rejects a second value for
		// the same item in the same job.
		sql="create table jobcheckitem ("
			+ "  jobid text,"  	
			+ "  itemid text,"   
			+ "  itemvalue text,"     //  記錄值
			+ "  itemdesc text," // 註記 
			+ "  recordmode integer,"   // "有"或"沒有"值, 0 代表無, 1代表有
			+ "  updatetime text,"   // 完成時期 yyyy/MM/dd kk:mm
			+ "  constraint pk_jobcheckitem primary key (jobid, itemid)" 
			+ ")";
		db.execSQL(sql);
		sql="create index jobcheckitem_inx0 ON jobcheckitem (jobid)";
		db.execSQL(sql);
		// Lookups by itemid alone cannot use the (jobid, itemid) key, hence this separate index.
		sql="create index jobcheckitem_inx1 ON jobcheckitem (itemid)";
		db.execSQL(sql);
		
	}
	
	/**
	 * Version 3 step, which must run after checkitem exists.
	 */
	private void addCheckItemResult(SQLiteDatabase db) {
		 
		String sql="alter table checkitem add resultlevel integer default 0";
		db.execSQL(sql);
		// Sets every existing row to 0 explicitly, matching the column default, so all items start
		// with resultlevel 0 after the upgrade.
		sql="update checkitem set resultlevel=0";
		db.execSQL(sql);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. Every statement goes through
		// execSQL, so any SQL error throws out of onCreate.
		ValidationUtil.logDebug("DB onCreate");
		
// 所有檢查項目主題		
		String sql="create table topic"
			+ " (  id text,"  	
			+ "  title text," 
			+ "  subtitle text,"
			+ "  iteminx integer default 88888," 
			+ "  constraint pk_checkmain primary key (id)" 
			+ ")";
		// Topic rows inserted without iteminx get 88888.
		db.execSQL(sql);
		
		sql="insert into topic (id, title,subtitle,iteminx)" 
			+ "values('Topic01','範例:吊掛用具檢點表','每月。依「職業安全衛生管理辦法」第58條規定辦理',0)";
		db.execSQL(sql);
			
// 所有檢查項目清單	
		sql="create table checkmain"
			+ " (  topicid text,"  	
			+ "  itemgroup text," 		
			+ "  iteminx integer default 88888," 
			+ "  content text,"  // 描述
			+ "  constraint pk_checkmain primary key (itemgroup)" 
			+ ")";
		// The checkmain key is itemgroup alone, so a group id must be unique across all topics,
		// not only within one; CheckMainDao.insertNewGroup uses a random UUID for this.
		db.execSQL(sql); 
		// Seeds groups A to D of Topic01 with iteminx 0 to 3, the order in which CheckMainDao's
		// queries return them.
		sql="insert into checkmain (topicid,itemgroup,iteminx,content)" 
				+ "values('"+"Topic01"+"','A',0,'基本資料')";
		db.execSQL(sql);
		sql="insert into checkmain (topicid,itemgroup,iteminx,content)" 
				+ "values('"+"Topic01"+"','B',1,'吊索')";
		db.execSQL(sql);
		sql="insert into checkmain (topicid,itemgroup,iteminx,content)" 
				+ "values('"+"Topic01"+"','C',2,'吊鏈')";
		db.execSQL(sql);
		sql="insert into checkmain (topicid,itemgroup,iteminx,content)" 
				+ "values('"+"Topic01"+"','D',3,'吊鉤、釣環')";
		db.execSQL(sql);
			
// ( id text primary key ) 與 (id text,constraint pk_checkitem primary key (id))  相同意思
// 所有檢查項目內容
		sql="create table checkitem"
				+ " (  id text primary key not null,"  	
				+ "  itemgroup text," 	
				+ "  iteminx integer default 88888," 
				+ "  content text," 
				+ "  checkmode text,"  // 顯示模式
				+ "  itemvalue text default ''," // 目前紀錄值 
				+ "  recordmode integer default 0,"   // "有"或"沒有"值, 0 代表無, 1代表有
				+ "  updatetime text default ''," 
				+ "  selectmode integer default 1," 
				+ "  minamount integer default 0,"   //  最低張數
				+ "  itemdesc text default ''" // 註記 
				+ ")";
		// checkitem rows default to recordmode 0 and itemvalue '', so every seeded item starts as
		// not recorded; CheckMainDao sums recordmode to count recorded items.
		db.execSQL(sql);
		// Covers filtering by itemgroup, the join key CheckMainDao uses, plus ordering by iteminx
		// within a group.
		sql="create index checkitem_inx0 ON checkitem (itemgroup, iteminx)";
		db.execSQL(sql);
		 
		// 登入群
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('A0','"+"A"+"',0,'檢查日期','yyyy-MM-dd',"+ 50 +")";
		// The selectmode values seeded here feed CheckMainDao.isTopicPassed. Items with selectmode
		// 0 (A3, A6) never count toward completion, and selectmode 999999 counts only when
		// minamount is above 0.
		db.execSQL(sql);
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('A1','"+"A"+"',1,'檢查時間','kk:mm',"+ 51 +")";
		db.execSQL(sql);
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('A2','"+"A"+"',2,'簽名','',"+60+")";
		db.execSQL(sql);
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('A3','"+"A"+"',3,'區域','',"+0+")";
		db.execSQL(sql);
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('A4','"+"A"+"',4,'樓別','',"+30+")";
		db.execSQL(sql);  
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('A5','"+"A"+"',5,'放置位置','',"+30+")";
		db.execSQL(sql);  
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('A6','"+"A"+"',6,'人員','',"+0+")";
		db.execSQL(sql);  
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('A7','"+"A"+"',7,'場所責負人','',"+30+")";
		db.execSQL(sql);    
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('A8','"+"A"+"',8,'檢查人員','',"+30+")";
		db.execSQL(sql);    
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode,minamount)" 
				+ "values('A9','"+"A"+"',9,'相片','',"+999999+",0)";
		// A9 has selectmode 999999 with minamount 0, so isTopicPassed leaves it out. The photo
		// items C4 and D4 below use minamount 1 and are counted.
		db.execSQL(sql);  
		
		// B群
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('B0','"+"B"+"',0,'鋼絲索的一燃間有百分之十以上的素線截斷者','實測檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('B1','"+"B"+"',1,'直徑減少達公稱直徑百分之七以上者','實測檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('B2','"+"B"+"',2,'已扭曲者','目視檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('B3','"+"B"+"',3,'有顯著變形或腐蝕者','目視檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('B4','"+"B"+"',4,'末端結頭部份異常者','目視檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('B5','"+"B"+"',5,'鋼索套有裂紋產生','目視檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('B6','"+"B"+"',6,'鋼索套有變形情形，並壓迫且傷及鋼索','目視檢查',"+10+")";
		db.execSQL(sql);

		// C 群
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('C0','"+"C"+"',0,'延伸長度超過百分之五以上','實測檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('C1','"+"C"+"',1,'環的斷面直徑減少百分之十以上','實測檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('C2','"+"C"+"',2,'有無龜裂','目視檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('C3','"+"C"+"',3,'有無顯著變形','目視檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode,minamount)" 
				+ "values('C4','"+"C"+"',4,'相片','目視檢查',"+999999+",1)";
		db.execSQL(sql);
 
		// D 群
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('D0','"+"D"+"',0,'有無顯著變形','目視檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('D1','"+"D"+"',1,'有無顯著磨耗','目視檢查',"+10+")";
		db.execSQL(sql); 
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('D2','"+"D"+"',2,'有無龜裂情形','目視檢查',"+10+")";
		db.execSQL(sql);  
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode)" 
				+ "values('D3','"+"D"+"',3,'防脫舌片有無正常','目視檢查',"+10+")";
		db.execSQL(sql);  
		sql="insert into checkitem (id,itemgroup,iteminx,content,checkmode,selectmode,minamount)" 
				+ "values('D4','"+"D"+"',4,'相片','目視檢查',"+999999+",1)";
		db.execSQL(sql);

 // 所有列舉項目清單	
		sql="create table checkitemlist"
			+ " (" 
			+"  checkitemid text not null,"
			+"  iteminx integer not null," 
			+"  content text," // 描述
			+"  noterequire text default ''," 
			+"  constraint pk_checkitemlist primary key (checkitemid, iteminx)"
			+")"; 
		// The key (checkitemid, iteminx) allows any number of choices per item, each with its own
		// position.
		db.execSQL(sql); 
		// Each measured or visual item of groups B to D gets two choices: iteminx 0 with
		// noterequire 0 and iteminx 1 with noterequire 1. Group A items and the photo items get
		// none. The integers land in a text column, so SQLite stores them as '0' and '1'.
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B0',0,'正常',0)"; 
		db.execSQL(sql);	
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B0',1,'異常',1)"; 
		db.execSQL(sql);	 
			
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B1',0,'正常',0)"; 
		db.execSQL(sql);	
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B1',1,'異常',1)"; 
		db.execSQL(sql);
			
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B2',0,'正常',0)"; 
		db.execSQL(sql);	
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B2',1,'異常',1)"; 
		db.execSQL(sql);
			
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B3',0,'正常',0)"; 
		db.execSQL(sql);
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B3',1,'異常',1)"; 
		db.execSQL(sql);

		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B4',0,'正常',0)"; 
		db.execSQL(sql);  
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B4',1,'異常',1)"; 
		db.execSQL(sql);
			
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B5',0,'正常',0)"; 
		db.execSQL(sql); 
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B5',1,'異常',1)"; 
		db.execSQL(sql);
			
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B6',0,'正常',0)"; 
		db.execSQL(sql);  
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('B6',1,'異常',1)"; 
		db.execSQL(sql);

		// C
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('C0',0,'正常',0)"; 
		db.execSQL(sql); 
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('C0',1,'異常',1)"; 
		db.execSQL(sql);
		
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('C1',0,'正常',0)"; 
		db.execSQL(sql); 
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('C1',1,'異常',1)"; 
		db.execSQL(sql);
			
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('C2',0,'正常',0)"; 
		db.execSQL(sql); 
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('C2',1,'異常',1)"; 
		db.execSQL(sql);

		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('C3',0,'正常',0)"; 
		db.execSQL(sql);
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('C3',1,'異常',1)"; 
		db.execSQL(sql);

		// D
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('D0',0,'正常',0)"; 
		db.execSQL(sql);  
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('D0',1,'異常',1)"; 
		db.execSQL(sql);   
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('D1',0,'正常',0)"; 
		db.execSQL(sql);  
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('D1',1,'異常',1)"; 
		db.execSQL(sql);  
			
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('D2',0,'正常',0)"; 
		db.execSQL(sql);   
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('D2',1,'異常',1)"; 
		db.execSQL(sql);
			
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('D3',0,'正常',0)"; 
		db.execSQL(sql);    
		sql="insert into checkitemlist (checkitemid,iteminx,content,noterequire)" 
				+ "values('D3',1,'異常',1)"; 
		db.execSQL(sql);
					
		// 加新表
		addJobTables(db);
	    // Both migration steps run here too, so a freshly created file already has jobid, the job
	    // tables and resultlevel, and matches version 3 without onUpgrade.
	    addCheckItemResult(db);
		ValidationUtil.logDebug("DB Create table compalate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (newVersion == oldVersion)
			return;

		try {
			// Steps run in ascending order inside one transaction: a file at version 1 gets both,
			// one at version 2 only the resultlevel step. If either step throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back every change of
			// this call; the exception is only printed, not rethrown.
			db.beginTransaction();
			// 加新表
			if ( oldVersion < 2) {
				addJobTables(db);
			}
			
			if ( oldVersion < 3) {
				addCheckItemResult(db);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
	}
}
