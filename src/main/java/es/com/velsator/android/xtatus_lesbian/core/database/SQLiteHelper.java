package es.com.velsator.android.xtatus_lesbian.core.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	//CREAMOS TODOS LOS OBJETOS NECESARIOS PARA REALIZAR LA OPERATIVA DEL SQLLITEHELPER QUE ES LA CLASE QUE NOS VA A PERMITIR CREAR LAS
	//TABLAS NECESARIAS EN LA BASE DE DATOS DEL MÓVIL
	private static PackageInfo pInfo;
	private static SQLiteHelper mDBHelper;

	// PARA VER SI HA HABIDO ALGUNA INCIDENCIA
	private static final String LOGTAG = "LogsAndroid";

	private SQLiteHelper(Context context) {

		super(context, "DBUsers", null, 1);

	}

	public SQLiteHelper(Context contexto, String nombre,
						SQLiteDatabase.CursorFactory factory, int version) {

		super(contexto, nombre, factory, version);

	}

	public static SQLiteHelper getInstance(Context ctx) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mDBHelper == null) {

        	try {
        		
				pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				
			}
        	
        	// LA VERSION DE LA BASE DE DATOS ES EL VERSIONCODE DE LA APP
        	int versionCode = pInfo.versionCode;        	
        	
            mDBHelper = new SQLiteHelper(ctx.getApplicationContext(), "DBUsers", null, versionCode);
            
        }
        
        return mDBHelper;
        
    }

	//SENTENCIAS DE CREACIÓN DE LAS TABLAS
	String sqlCreateUsers = "CREATE TABLE Users (guid TEXT, name TEXT, avatar TEXT, is_logged INTEGER, status INTEGER,"
							+ " location TEXT, city TEXT, state TEXT, distance REAL,  dateSubscription TEXT, email"
							+ " TEXT, language TEXT, gender TEXT, searching TEXT, age INTEGER, is_active INTEGER, lastLogin NUMERIC,"
							+ " is_online INTEGER, is_premium INTEGER, aboutMe TEXT, orientation TEXT, complexion TEXT,"
							+ " height TEXT, weight TEXT, eyeColor TEXT, hairColor TEXT, drinker TEXT, smoker TEXT, hobbies"
							+ " TEXT, dwelling TEXT, offspring TEXT, relationship TEXT, languages TEXT, job TEXT, company TEXT, salary TEXT, education TEXT, percentage INTEGER, "
							+ " total_images INTEGER, public_images INTEGER, private_images INTEGER, appears_on_map INTEGER, location_type INTEGER,"
							+ " is_blocking INTEGER, i_like INTEGER, "
							+ " is_authorized INTEGER,is_blocked INTEGER)";

	String sqlCreateImages = "CREATE TABLE Images (guid_owner TEXT, guid_image TEXT, filename TEXT, is_avatar INTEGER, is_public INTEGER)";

	String sqlCreateDeletedConversationsMsgs = "CREATE TABLE deletedConversationsMsgs (guid TEXT, timestamp NUMERIC)";	
	
	String sqlCreateDeletedConversationsChats = "CREATE TABLE deletedConversationsChats (guid TEXT, timestamp NUMERIC)";
	
	String sqlCreateChats = "CREATE TABLE Chats (chat_guid TEXT, chat_text TEXT, chat_timestamp NUMERIC,"
							+ " sender_guid TEXT, receiver_guid TEXT, is_readed INTEGER, is_sent INTEGER)";

	@Override
	public void onCreate(SQLiteDatabase db) {		
		
		db.execSQL(this.sqlCreateUsers);
		db.execSQL(this.sqlCreateImages);
		db.execSQL(this.sqlCreateDeletedConversationsMsgs);
		db.execSQL(this.sqlCreateDeletedConversationsChats);
		db.execSQL(this.sqlCreateChats);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior,
			int versionNueva) {

		// NOS BORRA LAS TABLAS y las vuelve a crear
		
		db.execSQL("DROP TABLE IF EXISTS Users");
		db.execSQL("DROP TABLE IF EXISTS Images");
		db.execSQL("DROP TABLE IF EXISTS Chats");
		
		db.execSQL(this.sqlCreateUsers);
		db.execSQL(this.sqlCreateImages);
		db.execSQL(this.sqlCreateChats);

	}

}
