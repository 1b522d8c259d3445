/*
 * Stores verse-metre definitions in a local SQLite file, one row per name in table KnRENBENEX with
 * five text attributes, and reads them back for the application. The file lives under the user
 * config directory, and each database method opens its own connection through connect or
 * DriverManager. createNewDatabase or insertToDB must run before the read methods, since only they
 * create the table. readAllDBData fills the four instance lists that the getters expose, grouping
 * rows by their VIDHA value, and retrieveData returns one row as a tab-separated string. Failures
 * are reported through the status bar, message dialogs or printed traces rather than thrown,
 * except a missing driver class in createNewDatabase.
 */
package teldaZa;

import configuration.ConfigsKavana;

import gui.KavanaStatusBar;

import java.awt.Label;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class kavanaDataBase {
	// Setup DB parameters
	private static String DBname = "Kavana_Renbenex.db";
	/**
	 * Static and shared by all instances; the constructor, createNewDatabase, connect, createTable
	 * and insertToDB's call to connect all overwrite it with the same value.
	 */
	private static String url;
	private static String tableName = "KnRENBENEX";
	/**
	 * Filled only by readAllDBData; each getter returns the list object itself, so a caller sees
	 * later refills and its own changes reach these fields.
	 */
	ArrayList<String> matraRenbenex = new ArrayList<>();
	ArrayList<String> varnaRenbenex = new ArrayList<>();
	ArrayList<String> amshaRenbenex = new ArrayList<>();
	ArrayList<String> mishraRenbenex = new ArrayList<>();

	public ArrayList<String> getListMatraRenbenex() {
		return matraRenbenex;
	}

	public ArrayList<String> getListVarnaRenbenex() {
		return varnaRenbenex;
	}

	public ArrayList<String> getListAmshaRenbenex() {
		return amshaRenbenex;
	}

	public ArrayList<String> getListMishraRenbenex() {
		return mishraRenbenex;
	}

	public kavanaDataBase() {
		this.url = getURL();
	}

	/**
	 * @return JDBC URL of the local database
	 */
	private static String getURL() {
		return "jdbc:sqlite:" + getDBurl();
	}

	/**
	 * @return Constructed local database file path
	 */
	private static String getDBurl() {
		String applicationName = "Kavana";
		Path localSettingsDir = ConfigsKavana.getLocalConfigDirectory();
		// Resolves to <config dir>/Kavana/Database/Kavana_Renbenex.db.
		Path DBPath = localSettingsDir.resolve(Path.of(applicationName, "Database", DBname));
		// Only the parent directories are made here; SQLite creates the file itself on the first
		// connection to this path. A failure shows a dialog, but the path is still returned.
		if (!Files.exists(DBPath)) {
			// if it is not there, create the parent directories
			try {
				Files.createDirectories(DBPath.getParent());
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Database could not be created. Error ID: SQNDB200");
			}
		}
		return DBPath.toString();
	}
	/**
	 * Creates a new Database
	 * 
	 * @throws ClassNotFoundException
	 */

	public static void createNewDatabase() throws ClassNotFoundException {
		// Loads the SQLite driver by name, then branches on whether the file already exists. When
		// it does not, the first getConnection creates the empty file before createTable adds the
		// table. When it does, createTable still runs, which is harmless because its DDL uses IF
		// NOT EXISTS.
		try {
			// SQLite connection string
			url = getURL();
			Connection conn = null;
			String sqliteDriver = "org.sqlite.JDBC";
			Class.forName(sqliteDriver);
			if (!databaseExists()) {
				conn = DriverManager.getConnection(url);

				DatabaseMetaData meta = conn.getMetaData();
				KavanaStatusBar.getInstance().setStatusPane("The driver name is :" + meta.getDriverName());
				KavanaStatusBar.getInstance().setStatusPane("ಹೊಸ ಕಣಜವನ್ನು ಯಶಸ್ವಿಯಾಗಿ ಸೃಷ್ಟಿಸಲಾಗಿದೆ.");
				// createTable opens its own connection; conn here only creates the file and
				// supplies the driver name for the status bar.
				createTable();
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException ex) {
					JOptionPane.showMessageDialog(null, new Label(ex.getMessage()));
				}
			} else {
				try (Connection connect = DriverManager.getConnection(url);) {
					createTable();
				}
			}
		} catch (SQLException e) {
			// A ClassNotFoundException from the driver load is not caught here and reaches the
			// caller.
			KavanaStatusBar.getInstance().setStatusPane("Database could not be created. Error ID: SQNDB100");
		}
	}

	/**
	 * Checks Database existence in the local database.
	 * 
	 * @return boolean indicating presence of the DB file
	 */

	public static boolean databaseExists() {
		// Goes through getDBurl, so checking existence may also create the parent directories as a
		// side effect.
		File dbFile = new File(getDBurl()).getAbsoluteFile();
		KavanaStatusBar.getInstance().setStatusPane("Absolute path: " + dbFile.getAbsolutePath());
		if (dbFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Return table status: whether the database contains any table.
	 * 
	 * @return boolean whether a table is present
	 */

	private static boolean getTableStatus() {
		String url = getURL();
		boolean table_status = false;
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			connection = DriverManager.getConnection(url);
			DatabaseMetaData metaData = connection.getMetaData();
			// True when the database holds any table at all, not only KnRENBENEX; a failure
			// reports false.
			rs = metaData.getTables(null, null, "%", new String[] { "TABLE" });
			if (rs.next()) {
				table_status = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closes the open resources in reverse order of opening; one failed close stops the
			// ones after it in this block.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return table_status;
	}

	/**
	 * 
	 * Connects to the given SQLite database used in the app.
	 * 
	 * @return Connection object
	 */
	public static Connection connect() {
		// SQLite connection string
		Connection conn = null;
		// Returns null when the driver or connection cannot be obtained. insertToDB and
		// readAllDBData check for this and return early.
		try {
			url = "jdbc:sqlite:" + getDBurl();
			String sqliteDriver = "org.sqlite.JDBC";
			Class.forName(sqliteDriver);
			conn = DriverManager.getConnection(url);
			KavanaStatusBar.getInstance().setStatusPane("ಕಣಜಕ್ಕೆ ಸಂಪರ್ಕವನ್ನು ಯಶಸ್ವಿಯಾಗಿ ಸ್ಥಾಪಿಸಲಾಗಿದೆ.");
		} catch (SQLException | ClassNotFoundException e) {
			System.out.println(e.getMessage());
			KavanaStatusBar.getInstance().setStatusPane("Cannot Connect to Database. Error ID: SQCON100");
		}
		return conn;
	}

	/**
	 * Creates a table in the DB file renbenex table
	 * 
	 * 
	 */
	private static void createTable() {
		// HESARU is the primary key, and every other column rejects NULL. For example, insertToDB
		// called with a null niyama fails with a constraint error shown in a dialog.
		String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(\n" + " HESARU text PRIMARY KEY,\n"
				+ " VIDHA text NOT NULL,\n" + " GANA text NOT NULL,\n" + " NIYAMA text NOT NULL,\n"
				+ " YATINIYAMA text NOT NULL,\n" + " GANACOUNTS text NOT NULL\n" + ");";
		url = "jdbc:sqlite:" + getDBurl();
		try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement();) {
			stmt.executeUpdate(sql);
			KavanaStatusBar.getInstance().setStatusPane("ಕಣಜಕ್ಕೆ ಕೋಷ್ಟಕವನ್ನು ಯಶಸ್ವಿಯಾಗಿ ಸೇರಿಸಲಾಗಿದೆ.");
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(null, new Label(e.getMessage()));
			JOptionPane.showMessageDialog(null, "Could not create the table. Error ID: SQTBL100");
		}
	}

	/**
	 * inserts or replaces a row in the renbenex table
	 * 
	 * @param hesaru
	 * @param vidha
	 * @param gaNa
	 * @param niyama
	 * @param yatiNiyama
	 * @param GanaCounts
	 */
	public void insertToDB(String hesaru, String vidha, String gaNa, String niyama, String yatiNiyama,
			String GanaCounts) {
		// INSERT OR REPLACE makes a second insert with an existing HESARU replace that row rather
		// than fail. The column names are written in mixed case, but SQLite matches identifiers
		// case-insensitively against the uppercase schema.
		String sql = "INSERT OR REPLACE INTO " + tableName
				+ "( hesaru, vidha, gaNa, niyama,yatiNiyama, GanaCounts ) VALUES(?,?,?,?,?,?)";

		String sqlTable = "CREATE TABLE IF NOT EXISTS " + tableName + "(\n" + " HESARU text PRIMARY KEY,\n"
				+ " VIDHA text NOT NULL,\n" + " GANA text NOT NULL,\n" + " NIYAMA text NOT NULL,\n"
				+ " YATINIYAMA text NOT NULL,\n" + " GANACOUNTS text NOT NULL\n" + ");";
		Connection connection = null;
		try {
			Class.forName("org.sqlite.JDBC");
			connection = connect();
			if (connection == null) {
				return;
			}
			// With auto-commit off, creating the table and inserting the row are committed
			// together. An exception before the commit leaves both uncommitted when the finally
			// block closes the connection.
			connection.setAutoCommit(false);
			Statement statement = connection.createStatement();
			statement.executeUpdate(sqlTable);
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setString(1, hesaru);
			ps.setString(2, vidha);
			ps.setString(3, gaNa);
			ps.setString(4, niyama);
			ps.setString(5, yatiNiyama);
			ps.setString(6, GanaCounts);
			ps.executeUpdate();
			connection.commit();

			connection.close();
			KavanaStatusBar.getInstance().setStatusPane("ಛಂದಸ್ಸಿನ ಲಕ್ಷಣಗಳನ್ನು ಯಶಸ್ವಿಯಾಗಿ ಕಣಜಕ್ಕೆ ಸೇರಿಸಲಾಗಿದೆ.");

		} catch (SQLException | ClassNotFoundException e) {
			JOptionPane.showMessageDialog(null, new Label(e.getMessage()));
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException ex) {
				JOptionPane.showMessageDialog(null, new Label(ex.getMessage()));
			}
		}
	}

	/**
	 * reads all rows from the database and sorts them into lists by renbenex
	 * vidha
	 */
	public void readAllDBData() {

		String sql = "SELECT * FROM " + tableName;
		try (Connection conn = connect()) {
			// Returning here leaves the four lists as they were, because they are cleared only
			// after a connection exists.
			if (conn == null) {
				return;
			}
			Statement stmt = conn.createStatement();

			// Each call reads the table afresh.
			matraRenbenex.clear();
			varnaRenbenex.clear();
			amshaRenbenex.clear();
			mishraRenbenex.clear();
			// getTableStatus opens a second connection and is true when any table exists. When no
			// table exists, the lists stay empty and the SELECT is skipped.
			if (getTableStatus()) {
				ResultSet rs = stmt.executeQuery(sql);
				while (rs.next()) {
					String chandassuvidha = rs.getString("VIDHA");
					String dbString = rs.getString("HESARU") + "\t" + rs.getString("VIDHA") + "\t" + rs.getString("GANA")
							+ "\t" + rs.getString("NIYAMA") + "\t" + rs.getString("YATINIYAMA") + "\t"
							+ rs.getString("GANACOUNTS");
					// dbString contains : "hesaru \t vidha \t gaNa \t niyama \t yatiNiyama \t
					// GanaCounts"

					if (chandassuvidha.equals("ಮಾತ್ರಾ ಛಂದಸ್ಸು")) {
						matraRenbenex.add(dbString);
					} else if (chandassuvidha.equals("ವರ್ಣ ಛಂದಸ್ಸು")) {
						varnaRenbenex.add(dbString);
					} else if (chandassuvidha.equals("ಅಂಶ ಛಂದಸ್ಸು")) {
						amshaRenbenex.add(dbString);
					} else if (chandassuvidha.equals("ಮಿಶ್ರ ಛಂದಸ್ಸು")) {
						mishraRenbenex.add(dbString);
					}
				} // end of while
			} // end of if

			conn.close();
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(null, new Label(e.getMessage()));
		}
	}

	/**
	 * Returns HESARU values in the order the query yields them. On an SQLException it returns
	 * whatever was collected before the failure, possibly an empty list.
	 */
	public ArrayList<String> getPrimaryKeys() {
		String keyName = "HESARU";
		ArrayList<String> renbenexList = new ArrayList<>();
		String queryString = "SELECT " + keyName + " FROM " + tableName;

		try (Connection conn = connect();
				Statement statement = conn.createStatement();
				ResultSet resultSet = statement.executeQuery(queryString)) {
			while (resultSet.next()) {
				String hesaru = resultSet.getString("HESARU");
				renbenexList.add(hesaru);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return renbenexList;
	}

	/**
	 * Reads every row and compares name with HESARU in Java. The first match is joined with tabs
	 * in the same column order as readAllDBData, for example a row A,B,C,D,E,F gives
	 * "A\tB\tC\tD\tE\tF". With no match or on an error, the result is the empty string.
	 */
	public String retrieveData(String name) {
		String returnString = "";
		String sqlSelect = "SELECT * FROM " + tableName;
		try (Connection conn = connect()) {
			Statement statement = conn.createStatement();
			ResultSet resultSet = statement.executeQuery(sqlSelect);
			// Extract data from the result set
			while (resultSet.next()) {
				String hesaru = resultSet.getString("HESARU");
				String vidha = resultSet.getString("VIDHA");
				String Gana = resultSet.getString("GANA");
				String Niyama = resultSet.getString("NIYAMA");
				String YatiNiyama = resultSet.getString("YATINIYAMA");
				String ganaCounts = resultSet.getString("GANACOUNTS");

				if (name.equals(hesaru)) {
					returnString = hesaru + "\t" + vidha + "\t" + Gana + "\t" + Niyama + "\t" + YatiNiyama + "\t"
							+ ganaCounts;
					KavanaStatusBar.getInstance().setStatusPane("ಛಂದಸ್ಸಿನ ಲಕ್ಷಣಗಳನ್ನು ಯಶಸ್ವಿಯಾಗಿ ಕಣಜದಿಂದ ಹೊರತೆಗೆಯಲಾಗಿದೆ.");
					break;
				}
			}
			conn.close();
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(null, new Label(e.getMessage()));
		}

		return returnString;
	}
	
	/**
	 * create default information about the available Renbenex values in the table.
	 */
	private void createDefaultData() {
		String hesaru = "ವಿಷಮಚೌಪದಿ";
		String vidha = "ಮಾತ್ರಾ ಛಂದಸ್ಸು";
		String gaNa = "";
		String niyama = "";
		String yatiNiyama = "";
		String GanaCounts = "";
		// Goes through updateData, so it changes only a row that already has this HESARU and adds
		// none.
		updateData(hesaru, vidha, gaNa, niyama, yatiNiyama, GanaCounts);

	}

	/**
	 * update renbenex information according to the hesaru key.
	 * 
	 * @param hesaru
	 * @param vidha
	 * @param gaNa
	 * @param niyama
	 * @param yatiNiyama
	 * @param GanaCounts
	 */
	public void updateData(String hesaru, String vidha, String gaNa, String niyama, String yatiNiyama,
			String GanaCounts) {

		// The key is bound both as the new HESARU and in the WHERE clause, so this method cannot
		// rename a row. An unknown hesaru updates zero rows without an error.
		String sqlUpdate = "UPDATE " + tableName
				+ " SET HESARU=?, VIDHA=?, GANA=?, NIYAMA=?, YATINIYAMA=?, GANACOUNTS=? WHERE  HESARU=?";
		try (Connection connection = connect()) {
			PreparedStatement ps = connection.prepareStatement(sqlUpdate);
			ps.setString(1, hesaru);
			ps.setString(2, vidha);
			ps.setString(3, gaNa);
			ps.setString(4, niyama);
			ps.setString(5, yatiNiyama);
			ps.setString(6, GanaCounts);
			ps.setString(7, hesaru);

			ps.executeUpdate();
			connection.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, new Label(e.toString()));
		}

	}

	public void deleteData(String hesaru) {
		String sqlDelete = "DELETE FROM " + tableName + " WHERE HESARU = ?";

		try (Connection connection = connect()) {
			PreparedStatement ps = connection.prepareStatement(sqlDelete);
			ps.setString(1, hesaru);
			// Because HESARU is the primary key, the count shown is 1 when the row existed and 0
			// otherwise.
			int rowsAffected = ps.executeUpdate();
			KavanaStatusBar.getInstance().setStatusPane("Rows affected: " + rowsAffected);
			ps.executeUpdate();
			connection.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, new Label(e.toString()));
		}
	} // end of delete

}
