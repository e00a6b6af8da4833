/*
 * Runs SQL against a SQL Server database through the jTDS driver, using the saved address and
 * port, or a fixed hosted database when the address is DEMO. Each query method builds its URL with
 * ConnectionString and opens its own connection. Errors are caught and turned into a null, false
 * or default result, so nothing is thrown. Fill, Execute, TableExists, GetVersion and portIsOpen
 * block the calling thread. ExecuteAsync and ExecuteAsyncDelayed hand the statement to an
 * AsyncTask and report nothing back.
 */
package com.norvatro.shopkiosk.Helpers;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import net.casper.data.model.CDataCacheContainer;
import net.casper.data.model.CDataCacheDBAdapter;
import net.casper.data.model.CDataRowSet;

/**
 * Opens a new jTDS connection on every call and closes it, with its statement and results, before
 * the call returns.
 */
public class SQLConnection extends Application {
	Context context = null;

	public SQLConnection ( Context c)
	{
		context = c;
	}

	 final String User       = "SMUser";
	 final String Password   = "DB_PASSWORD_PLACEHOLDER";
	 final String Database   = "ShopMgt";
	 final String Instance   = "SHOPSTREAM";

	 /**
	  * The address is upper-cased before the test, so demo, Demo and DEMO all pick the hosted
	  * database. Any other value, including the default address, is used as the host name with the
	  * saved port.
	  */
	 private String ConnectionString()
	 {
		 String IP 	 	= GlobalState.settings.getIPAddress();
		 String Port   	= GlobalState.settings.getPort();

		 // "DEMO" as the address selects the hosted demo database
		 if ( IP.toUpperCase().equals("DEMO") )
		 {
			 return "jdbc:jtds:sqlserver://" + "demo-db.example" + ":" + "1433" + "/BOTUser;encrypt=false;user=BOTUser;password=DEMO_PASSWORD_PLACEHOLDER;";
		 }
		 else
		 {
			 return "jdbc:jtds:sqlserver://" + IP + ":" + Port + "/" + Database +  ";encrypt=false;user=" + User + ";password=" + Password + ";instance=" + Instance + ";";
		 }
	 }


	/**
	 * Tries a plain TCP connect to the same host and port that ConnectionString would use, and
	 * blocks the caller for at most 2000 ms. A port that is not a number makes Integer.valueOf
	 * throw, and that is caught like a refused or timed-out connect, so the result is false.
	 */
	public boolean portIsOpen()
	 {
		 String IP 	 = GlobalState.settings.getIPAddress();
		 String Port = GlobalState.settings.getPort();

		 if ( IP.toUpperCase().equals("DEMO") ) { IP   = "demo-db.example"; Port = "1433"; }

		 boolean IsOpen;

		 try
		 {
	       Socket socket = new Socket();
	       socket.connect(new InetSocketAddress(IP, Integer.valueOf(Port)), 2000);
	       socket.close();
	       IsOpen = true;
		 }
		 catch(Exception ex)
		 {
			 IsOpen = false;
		 }

	       return IsOpen;
	 }

	/**
	 * Copies the whole result set into a CDataRowSet before the connection is closed, so the rows
	 * can still be read afterwards. Returns null if loading the driver, connecting or running the
	 * query throws.
	 */
	public CDataRowSet Fill(String SQL)
    {
        CDataRowSet results = null;
        Connection conn = null;

        try {
            // Loading the driver class registers it with DriverManager, which must happen before
            // getConnection can resolve a jdbc:jtds URL. Every method repeats this step.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection(ConnectionString() ,User, Password);
            conn.setAutoCommit(true);

            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(SQL);

            CDataCacheContainer container = CDataCacheDBAdapter.loadData(rs, null, (String[]) null, new HashMap());
            results = container.getAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Utilities.close(conn);
        }
        return results;
    }
	
	/**
	 * Synchronous: returns false, after printing the error, when the statement did not run.
	 */
	public boolean Execute(String SQL)
	{
		Connection conn = null;
		try {
			 Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			  conn = DriverManager.getConnection(ConnectionString(), User, Password );
			  
              Statement stmt = conn.createStatement();
              stmt.execute(SQL);
              return true;
           }
           catch(Exception ex)
           {
              ex.printStackTrace();
              return false;
           }
           finally
           {
              Utilities.close(conn);
           }
	}

	/**
	 * Runs on the shared thread pool, so it can overlap other tasks. The empty second argument is
	 * ignored, because the task reads only params[0].
	 */
	public void ExecuteAsync(String SQL)
	{
		ExecuteAsyncTask e = new ExecuteAsyncTask();
        e.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SQL, "");
	}

	/**
	 * AsyncTask.execute uses the serial executor, so this statement waits until earlier tasks
	 * started that way have finished.
	 */
	public void ExecuteAsyncDelayed(String SQL)
	{
		ExecuteAsyncTask e = new ExecuteAsyncTask();
		e.execute(SQL, "");
	}

	private class ExecuteAsyncTask extends AsyncTask<String, Void, String>
	{             
        protected String doInBackground(String... params)
        {            
            	Connection conn = null;
            	try
				{
					Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
					conn = DriverManager.getConnection(ConnectionString(), User, Password );

					Statement stmt = conn.createStatement();
					stmt.execute(params[0]);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					Utilities.close(conn);
				}

            return "";
        }
 
        protected void onPostExecute(String result) { 
    		
        }


    }
		
	/**
	 * Returns true only when SELECT TOP 1 on the SM schema runs without error. A missing table, an
	 * unreachable server and a failed login all give false.
	 */
	public boolean TableExists(String TableName)
	{
		boolean IsExists = false;
		Connection conn = null;
		
		try{
			 Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			 conn = DriverManager.getConnection(ConnectionString(), User, Password );
		
			 Statement stmt = conn.createStatement();
			 @SuppressWarnings("unused")
			 ResultSet rs = stmt.executeQuery("SELECT TOP 1 * FROM SM." + TableName);
			 IsExists = true;
			 
			 
			 
		} 
		catch(Exception ex) 
		{
			Log.d("","");
		}
		finally
		{
			Utilities.close(conn);
		}
		
		return IsExists;
	}
	
	/**
	 * Same probe, but defaultValue is returned whenever the probe fails. So TableExists(name,
	 * true) also reports true when the server cannot be reached.
	 */
	public boolean TableExists(String TableName, boolean defaultValue)
	{
		boolean IsExists = defaultValue;
		Connection conn = null;
		
		try{
			 Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			 conn = DriverManager.getConnection(ConnectionString(), User, Password );
		
			 Statement stmt = conn.createStatement();
			 @SuppressWarnings("unused")
			 ResultSet rs = stmt.executeQuery("SELECT TOP 1 * FROM SM." + TableName);
			 IsExists = true;
			 
			 
			 
		} 
		catch(Exception ex) 
		{
			Log.d("","");
		}
		finally
		{
			Utilities.close(conn);
		}
		
		return IsExists;
	}
	
	/**
	 * Returns 1 when the query throws or no row comes back. MAX returns one row even for an empty
	 * table, and getInt reads its NULL as 0, so an empty table gives 0 rather than 1.
	 */
	public int GetVersion()
	{
		int VersionNumber = 1;
		Connection conn = null;
		
	    try{
			 Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			 conn = DriverManager.getConnection(ConnectionString(), User, Password );
		
			 Statement stmt = conn.createStatement();
			 ResultSet rs = stmt.executeQuery("SELECT TOP 1 MAX(VersionNumber) AS [VersionNumber] FROM SM.BOT_Kiosk_Version");
			 
			 if ( rs.next() )
			 {
				 VersionNumber = rs.getInt("VersionNumber");
			 }			 
			 
		} 
		catch(Exception ex) 
		{
			
		}
		finally
		{
			Utilities.close(conn);
		}
		
		return VersionNumber;
	}
	
}
