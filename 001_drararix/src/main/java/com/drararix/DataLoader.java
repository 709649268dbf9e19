/*
 * Copies table data from a source database to a target using a fixed set of worker threads that
 * all share one DataLoader instance. Callers fill four queues: fast, safe, failed-fast and
 * large-object. startLoading then runs the workers, and each worker drains the queues in that
 * order, taking one table at a time through synchronized index counters so no table is handed to
 * two workers. Each worker uses its own connections, metadata and data handlers from
 * threadInfoMap, keyed by thread name; initialize builds these in the constructor under the same
 * names that startLoading gives its threads. Truncation and constraint or index changes run one at
 * a time under a shared lock, and per-table rows, time and size are summed through synchronized
 * adders. An MTKException from the fast path stops every worker after its current table, and
 * startLoading rethrows it.
 */
package com.drararix;

import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKBridge;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKData;
import com.drararix.common.MTKMetaData;
import com.drararix.dbhandler.enterprisedb.Data;
import com.drararix.dbhandler.enterprisedb.NZData;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.LargeBufferInputStream;
import com.drararix.schema.metadata.Table;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Runnable shared by all workers: every thread created in startLoading runs run() on this same
 * instance, so queues, indexes and totals are common to all of them.
 */
public class DataLoader implements Runnable
{
	// class members
	private final int numberOfThreads;
	private final boolean truncateBeforeLoad;
	private final char copyDelimeter;
	private final boolean escapeTabDelimiter;
	private final MigrationSummary summary;
	private final DATABASE_TYPE sourceDBType;
	private final DATABASE_TYPE targetDBType;
	private final MigrationToolkit mtk;
	/**
	 * Queues are never shrunk; tables are handed out by advancing an index, so each queue yields
	 * its tables once, in the order they were added. The queue methods are unsynchronized while
	 * the take methods are synchronized, so tables are queued before startLoading runs the
	 * workers.
	 */
	private final List<Table> safeQue = new ArrayList<Table>();
	private final List<Table> fastModeQue = new ArrayList<Table>();
	private final List<Table> failedFastModeQue = new ArrayList<Table>();
	private final List<Table> loQue = new ArrayList<Table>();

	// class data members
	private int currentSafeIndex = -1;
	/**
	 * Like currentSafeIndex, each index holds the position of the last table handed out from its
	 * queue; -1 means none has been taken yet.
	 */
	private int currentFastModeIndex = -1;
	private int currentFailedFastModeIndex = -1;
	private int currentLoIndex = -1;
	
	private boolean copyTableDDL 	= false;
	private boolean flagFastCopy 	= false;
	private boolean offlineMigration= false;
	private boolean flagExitOnError = false;
	private boolean isDBLinkOra		= false;
	private String targetSchema		= null;
	/**
	 * Volatile so that a value set by one worker is seen by the loop conditions of all the others.
	 */
	private volatile MTKException exitOnErrorException = null; // ends the load under -exitOnError
	
	/**
	 * These totals change only through the synchronized adders. totalTime sums each table's
	 * elapsed milliseconds, so it can exceed wall time: two workers each busy for 3000 ms give
	 * 6000.
	 */
	private double totalTime = 0;
	private long totalRows = 0;
	private double totalSizeKBytes = 0;
	
	/**
	 * Keys are "dataload_job_1" to "dataload_job_N". Workers look up their entry by their own
	 * thread name, so the load methods only find an entry on threads named by startLoading.
	 */
	private Map<String, ThreadInfo> threadInfoMap = null;
	
	ArrayList<Thread> listOfThreads = null;
	
	/**
	 * Serializes truncation and constraint or index disabling and dropping across workers, so only
	 * one worker at a time runs these statements.
	 */
	Object truncateDropConstSyncLock = new Object();
	
	/**
	 * Per-worker bundle of source and target connections, target metadata and data handlers. It is
	 * an inner class so that it can reach the enclosing loader's mtk.
	 */
	private class ThreadInfo
	{
		/**
		 * With DBLink enabled, the module is loaded through the target data handler, and
		 * DBLinkLoaded records this so destroy can undo it. Failures are wrapped as
		 * ERR_CONNECT_DBLINKORA_MODULE.
		 */
		public ThreadInfo(IMTKConnection srcConn, IMTKConnection targetConn,
				MTKMetaData targetMD, MTKData sourceData,
				MTKData targetData, boolean isDBLinkOra) throws MTKException {
			this.srcConn = srcConn;
			this.targetConn = targetConn;
			this.targetMD = targetMD;
			this.sourceData = sourceData;
			this.targetData = targetData;
			
			if (isDBLinkOra) {
				try {
					DBLinkLoaded = mtk.connectDBLinkOra(targetData);
				} catch (SQLException | MTKException ex) {
					throw new MTKException("ThreadInfo()",ErrorCodes.Code.ERR_CONNECT_DBLINKORA_MODULE.
								getKey(),ErrorCodes.getMessage(ErrorCodes.Code.ERR_CONNECT_DBLINKORA_MODULE), ex);
				}
			}
		}

		IMTKConnection getSourceConn()
		{
			return srcConn;
		}

		IMTKConnection getTargetConn()
		{
			return targetConn;
		}

		MTKMetaData getTargetMD()
		{
			return targetMD;
		}
		
		private IMTKConnection srcConn = null;
		private IMTKConnection targetConn = null;
		private MTKMetaData targetMD = null;
		private MTKData sourceData = null;
		private MTKData targetData = null;
		/**
		 * True only between a successful connectDBLinkOra call and the matching disconnect in
		 * destroy.
		 */
		private boolean DBLinkLoaded = false;
		
		/**
		 * Tears down in a fixed order: disconnects DBLink while the target connection is still
		 * open, ends the snapshot session before closing the source connection, then closes the
		 * target. Each step has its own try, so a failure in one does not skip the others. In
		 * offline migration targetConn is null, and the resulting NullPointerException is absorbed
		 * by the RuntimeException catch.
		 */
		void destroy()
		{
			if(DBLinkLoaded)
			{
				try {
					((Data)targetData).disConnectDBlinkOra();
					DBLinkLoaded = false;
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
			
			try
			{
				mtk.endExportedSnapshotSession(srcConn);
				srcConn.getConnection().close();
			}
			catch(SQLException | RuntimeException exp)
			{
			}
			
			try
			{
				targetConn.getConnection().close();
			}
			catch(SQLException | RuntimeException exp)
			{
			}
		}

		public MTKData getSourceData() 
		{
			return sourceData;
		}

		public void setSourceData(MTKData sourceData) 
		{
			this.sourceData = sourceData;
		}

		public MTKData getTargetData() 
		{
			return targetData;
		}

		public void setTargetData(MTKData targetData) 
		{
			this.targetData = targetData;
		}
	}
	
	/**
	 * Opens all worker connections at construction time through initialize, so a failure to
	 * connect surfaces here as an MTKException rather than when loading starts.
	 */
	public DataLoader(int numberOfThreads, MigrationToolkit mtk,
					  MigrationSummary summary, DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType,
					  boolean truncateBeforeLoad, char copyDelimeter, boolean escapeTabDelimiter, boolean copyTableDDL,
					  boolean flagFastCopy, boolean offlineMigration, boolean flagExitOnError,
					  boolean isDBLinkOra, String targetSchema)
							  throws MTKException {
		super();
		this.numberOfThreads = numberOfThreads;
		this.mtk = mtk;
		this.summary = summary;
		this.sourceDBType = sourceDBType;
		this.targetDBType = targetDBType;
		this.truncateBeforeLoad = truncateBeforeLoad;
		this.copyDelimeter = copyDelimeter;
		this.escapeTabDelimiter = escapeTabDelimiter;
		this.copyTableDDL = copyTableDDL;
		this.flagFastCopy = flagFastCopy;
		this.offlineMigration = offlineMigration;
		this.flagExitOnError = flagExitOnError;
		this.isDBLinkOra = isDBLinkOra;
		this.targetSchema = targetSchema;
		this.initialize();
	}

	/**
	 * Worker body. Each load call handles at most one table and returns false only when its queue
	 * is empty. Phases are per worker with no barrier between them, so one worker can move on to
	 * the safe queue while others are still in fast mode.
	 */
	@Override
	public void run() {
		// On an SQLException this flag stays true, so the worker logs it and goes on with the next
		// fast-mode table. Only an MTKException stops the loop.
		boolean hasMoreFastModeData = true;
		while(hasMoreFastModeData && exitOnErrorException == null)
		{
			try {
				hasMoreFastModeData = this.loadDataInFastMode();
			} catch (MTKException | SQLException ex) {
				ex.printStackTrace();
				if(ex instanceof MTKException) // a table could not be created under -exitOnError
					exitOnErrorException = (MTKException) ex;
			}
		}
		while(exitOnErrorException == null && this.loadDataInSafeMode())
			;
		while(exitOnErrorException == null && this.loadDataForFailedFastMode())
			;
		while(exitOnErrorException == null && this.loadDataForLoMode())
			;
	}
	
	/**
	 * Thread names here must match the keys built in initialize, since each worker finds its
	 * connections by name. All threads are joined before the shared error is checked, so every
	 * worker has stopped when it is rethrown.
	 */
	protected void startLoading() throws MTKException
	{
		listOfThreads = new ArrayList<>();
		for (int i = 0; i < numberOfThreads; ++i) {
			String threadName = "dataload_job_" + (i + 1);
			Thread t = new Thread(this);
			t.setName(threadName);
			listOfThreads.add(t);
			t.start();
		}
		for (int i = 0; i < listOfThreads.size(); ++i) {
			Thread t = listOfThreads.get(i);
			try {
				// An interrupted join is ignored and the loop moves on to the next thread.
				t.join();
			} catch (InterruptedException ex) {
				//Do nothing
			}
		}
		if(exitOnErrorException != null)
			throw exitOnErrorException;
	}
	
	/**
	 * Builds one ThreadInfo per worker. In offline migration no target connection or metadata is
	 * made, so targetConn and targetMD stay null and the target data handler is created with a
	 * null connection.
	 */
	protected void initialize() throws MTKException
	{
		this.threadInfoMap = new HashMap<String, DataLoader.ThreadInfo>();
		
		for (int i = 0; i < this.numberOfThreads; i++) {
			IMTKConnection srcConn = mtk.createNewSourceConnection();
			IMTKConnection targetConn = null;
			MTKMetaData targetMD = null;
			
			if (!mtk.offlineMigration()) {
				targetConn = mtk.createNewTargetConnection();
				targetMD = mtk.createTargetMetaData(targetConn);
				// Reuses the index-definition map held by mtk's main target metadata, so every
				// worker's metadata works from the same definitions.
				targetMD.setMapTableIndexesDefs(mtk.getTargetMD().getMapTableIndexesDefs());
				
				try {
					// Each source connection joins mtk's exported snapshot session; destroy ends
					// it before closing the connection.
					mtk.startExportedSnapshotSession(srcConn);
					targetMD.setSchema(mtk.targetSchema, false);
					// Session settings are applied only for EnterpriseDB, NPS and PostgreSQL
					// targets.
					if(targetDBType == DATABASE_TYPE.ENTERPRISEDB || 
					   targetDBType == DATABASE_TYPE.NPS || 
					   targetDBType == DATABASE_TYPE.POSTGRESQL)
						mtk.configPGGUCs(targetSchema, targetDBType, targetMD);
				} catch (SQLException | RuntimeException e) {
					throw new MTKException("initialize()",
							  ErrorCodes.Code.ERR_DATA_LOADING.getKey(),
							  ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATA_LOADING), e);
				}
			}
			
						
			MTKData sourceData = mtk.mtkFactory.createMTKData(sourceDBType, srcConn, MigrationToolkit.cpBatchSize);
			MTKData targetData = mtk.mtkFactory.createMTKData(targetDBType, targetConn, MigrationToolkit.cpBatchSize);
			
			ThreadInfo info = new ThreadInfo(srcConn, targetConn, targetMD, sourceData,targetData,isDBLinkOra);
			String threadName = "dataload_job_" + (i + 1);
			// Same "dataload_job_" + (i + 1) naming as startLoading.
			this.threadInfoMap.put(threadName, info);
		}
	}

	/**
	 * The safe, batch and large-object paths load with INSERTs on top of what the table holds, so
	 * they empty it here as the fast path does (dblink_ora_copy truncates by itself).
	 */
	private void truncateTable(Table table, MTKMetaData targetMD) throws MTKException
	{
		// In offline migration targetMD is null, so nothing may be run against it.
		if(!this.mtk.offlineMigration() && !this.isDBLinkOra)
			targetMD.executeScript("Truncate Table " + table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false));
	}

	private void operationFailed()
	{
		// Increments a counter held by MigrationToolkit rather than by this loader.
		MigrationToolkit.incrementFailureCount();
	}
	
	/**
	 * Synchronized on this loader, so concurrent workers do not lose updates to the running sums.
	 */
	private synchronized void rowsLoaded(long tableRows)
	{
		totalRows += tableRows;
	}
	
	private synchronized void rowsLoadedInTime(double tableTime)
	{
		totalTime += tableTime;
	}
	
	private synchronized void tableDataSize(double tableSizeKBytes)
	{
		totalSizeKBytes += tableSizeKBytes;
	}
	
	/**
	 * Check and increment happen atomically under this loader's lock. With two tables queued,
	 * calls return index 0, then index 1, and after that 1+1 >= 2 gives null every time.
	 */
	private synchronized Table nextSafeTable()
	{
		if(currentSafeIndex+1 >= safeQue.size())
			return null;
		
		currentSafeIndex++;
		return safeQue.get(currentSafeIndex);
	}
	
	private synchronized Table nextFastModeTable()
	{
		if(currentFastModeIndex+1 >= fastModeQue.size())
			return null;
		
		currentFastModeIndex++;
		return fastModeQue.get(currentFastModeIndex);
	}
	
	private synchronized Table nextFailedFastModeTable()
	{
		if(currentFailedFastModeIndex+1 >= failedFastModeQue.size())
			return null;
		
		currentFailedFastModeIndex++;
		return failedFastModeQue.get(currentFailedFastModeIndex);
	}
	
	private synchronized Table nextLoTable()
	{
		if(currentLoIndex+1 >= loQue.size())
			return null;
		
		currentLoIndex++;
		return loQue.get(currentLoIndex);
	}
	
	/**
	 * These four methods append without locking; see the queue fields.
	 */
	public void queDataForSafeMode(Table table)
	{
		safeQue.add(table);
	}
	
	public void queDataForLoMode(Table table)
	{
		loQue.add(table);
	}
	
	public void queDataForFailedFastMode(Table table)
	{
		failedFastModeQue.add(table);
	}
	
	public void queDataForFastMode(Table table)
	{
		fastModeQue.add(table);
	}

	/**
	 * Loads one table with the bridge's safe-mode copy. It returns true even when the table fails,
	 * so run keeps draining the queue; false means the queue is empty.
	 */
	public boolean loadDataInSafeMode()
	{
		Table table = nextSafeTable();

		if(table == null)
			return false;

		ThreadInfo info = threadInfoMap.get(Thread.currentThread().getName());
		MTKMetaData targetMD = info.getTargetMD();

		try
		{
			summary.alertNewTable(table);
			Date startTime = new Date();
			long tableRows = 0;

			String[] rbParameters = new String[] { table.getName() };
			MigrationToolkit.logMessage(ResourceHandler.getValue("INFO_LOADING_TABLE", rbParameters));

			synchronized (truncateDropConstSyncLock)
			{
				// Under the lock, constraints are disabled first, then indexes are dropped when
				// flagRecreateConsts is set or disabled otherwise, and the table is truncated
				// last.
				if(truncateBeforeLoad)
				{
						//If table is partitioned, disable its constraints except for partitioned tables (Because that drops each child partition constraint)
						if(!table.isPartitioned() || MigrationToolkit.isMemberOfPartitionTableList(table))
							this.mtk.disableTableContraints(table, targetMD);
						
						if(this.mtk.flagRecreateConsts)
							this.mtk.dropTableConstsAndIndexes(table, targetMD);
						else
							this.mtk.disableTableIndexes(table, targetMD);
						truncateTable(table, targetMD);
				}//end-if(truncateBeforeLoad)
			}//end-synchronized

			MTKBridge bridge = mtk.mtkFactory.createMTKBridge(sourceDBType, targetDBType, info.getSourceConn(),
					info.getTargetConn());

			tableRows += bridge.setTableDataInSafeMode(table, sourceDBType, targetDBType);
			
			rowsLoaded(tableRows);
			summary.alertSuccessTable(table);

			Date endTime = new Date();
			// Elapsed milliseconds from the two Date readings; the truncation step above is
			// included.
			double tableTime = endTime.getTime()-startTime.getTime();
			rowsLoadedInTime(tableTime);

			mtk.displayTableDataLoadSummary(table.getName(), tableTime, tableRows, 0);
		}
		catch (MTKException | SQLException | IOException | RuntimeException ex)
		{
			// The failure is counted and logged, but this path makes no alertFailTable call on the
			// summary.
			operationFailed();
			String[] rbParameters = new String[] { table.getName() };
			MTKException mtke = new MTKException("loadDataInSafeMode()",
					  ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE.getKey(),
					  ErrorCodes.getMessage(ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE, rbParameters), ex);
			MigrationToolkit.logMessage(mtke, Level.INFO);
			Utility.getLogger().error("Stack Trace:", mtke);
		}
		
		return true;
	}

	/**
	 * Takes one fast-mode table and loads it through the source and target data handlers, or
	 * through DBLink. Autocommit is switched off so the create, load and commit steps form one
	 * transaction, and the finally block turns it back on whatever happens. It returns false only
	 * when the queue is empty.
	 */
	public boolean loadDataInFastMode() throws MTKException, SQLException
	{
		Table table = nextFastModeTable();
		
		if(table == null)
			return false;
		
		ThreadInfo info = threadInfoMap.get(Thread.currentThread().getName());
		try
		{
			if(!this.mtk.offlineMigration())
			{
				info.getTargetConn().setAutoCommit(false);						
			}

			MTKMetaData targetMD = info.getTargetMD();
			MTKData sourceData = info.getSourceData();
			MTKData targetData = info.getTargetData();
		
			// Table DDL is run here only when both copyTableDDL and flagFastCopy are set.
			if(this.copyTableDDL && this.flagFastCopy)
			{
				try
				{
					String[] rbParameters = new String[] { table.getName() };
					MigrationToolkit.logMessage(ResourceHandler.getValue("INFO_CREATING_TABLE", rbParameters));

					summary.alertNewTable(table);
					
					targetMD.executeScript(mtk.tddl.getCreateScript(table));
					summary.alertSuccessTable(table);					
				}
				catch (MTKException | RuntimeException ex)
				{
					String[] rbParameters = new String[] { table.getName() };
					MTKException mtke = new MTKException("loadDataInFastMode()",
							  ErrorCodes.Code.ERR_CREATING_TABLE.getKey(),
							  ErrorCodes.getMessage(ErrorCodes.Code.ERR_CREATING_TABLE, rbParameters), ex);

					Utility.getLogger().warn(mtke.getMessage());
					Utility.logBadSQL(mtke);
					Utility.getLogger().error("Stack Trace:", mtke);

					// Marks the table so the load step below and the large-object path skip it.
					table.setCreationFailure(true);

					try
					{
						targetData.rollback();
					}
					catch (SQLException | RuntimeException exp)
					{
					}
					
					operationFailed();
					// Under exitOnError, the table's failure ends this worker's fast-mode loop
					// and, through run, every other worker's loop too.
					if(flagExitOnError)
					{
						if(this.mtk.flagGenStats)
							this.mtk.propRepStats.setProperty("STATUS", "F");
						if(!this.mtk.offlineMigration())
							info.getTargetConn().setAutoCommit(true);
						throw new MTKException("loadDataInFastMode()",
								  ErrorCodes.Code.ERR_TABLE_CREATION_FAIL.getKey(),
								  ErrorCodes.getMessage(ErrorCodes.Code.ERR_TABLE_CREATION_FAIL,
										  		new Object[] { table.getName(), targetDBType.getString() }), ex);
					}
				}
			}

			// For Oracle and SQL Server targets no data is loaded here. The table is marked as
			// failed in the summary and the method returns.
			if(targetDBType == DATABASE_TYPE.ORACLE || targetDBType == DATABASE_TYPE.SQLSERVER)
			{
				table.dataLoadFailed();

				summary.alertNewTable(table);
				summary.alertFailTable(table);
				
				info.getTargetConn().setAutoCommit(true);
				
				return true;
			}
			
			double tableTime = 0;
			long tableRows = 0;
			double tableSizeKBytes = 0;
			
			if(!table.isCreationFailure())
			{
				// Tables with large objects are not loaded on this path; for them only the DDL is
				// committed, in the else-if branch below.
				if(!table.hasLargeObject())
				{
					try
					{
						summary.alertNewTable(table);
						
						synchronized (truncateDropConstSyncLock)
						{
							if(truncateBeforeLoad)
							{
								// Unlike the safe path, constraints are disabled here for every
								// table, partitioned or not.
								this.mtk.disableTableContraints(table, targetMD);
					
								String[] rbParameters = new String[] { table.getName() };
								MigrationToolkit.logMessage(ResourceHandler.getValue("INFO_TRUNCATING_TABLE", rbParameters));
								
								// True for a partitioned table that is not in MigrationToolkit's
								// partition table list.
								boolean partitionedTable = table.isPartitioned() && !MigrationToolkit.isMemberOfPartitionTableList(table);

								// Without partition syntax such a table is emptied with DELETE
								// FROM rather than TRUNCATE.
								if(partitionedTable && !this.mtk.getUseOraPartitionSyntax())
									targetMD.executeScript("DELETE FROM "+table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false));
								else
								{
									String truncateCommand = "Truncate Table ";
									// A parent table that is not partitioned gets TRUNCATE ONLY,
									// which empties it without truncating its child tables.
									if(table.isParent() && !table.isPartitioned())
										truncateCommand += " ONLY ";
									targetMD.executeScript(truncateCommand+table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false));
								}
								
								if(partitionedTable || this.mtk.enableConstBeforeDataLoad)
								{
									// Re-enable constraints for partitioned tables or when requested before data load
									this.mtk.enableTableContraints(table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, true), targetMD, table);
								}
								if(this.mtk.flagRecreateConsts)
									this.mtk.dropTableConstsAndIndexes(table, targetMD);
								else
									this.mtk.disableTableIndexes(table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, true), targetMD);
							
								// With DBLink the truncation and constraint work are committed
								// right away, because the commit after loading is skipped when
								// DBLink is used.
								if(!this.mtk.offlineMigration())
									if(this.isDBLinkOra)
										targetData.commit();
							}
						}
						
						String[] rbParameters = new String[] { table.getName() };
						MigrationToolkit.logMessage(ResourceHandler.getValue("INFO_LOADING_TABLE", rbParameters));
						
						Date startTime = new Date();
						
						if(!this.isDBLinkOra)
						{
							LargeBufferInputStream pis = sourceData.getTableData(this.sourceDBType, this.targetDBType, table, 
									this.copyDelimeter, this.escapeTabDelimiter);
							// A missing or non-numeric option makes parseInt throw
							// NumberFormatException (null included), which leaves nzMaxRows at 0,
							// meaning no limit.
							String nzMaxRowsStr = MigrationToolkit.getNZOptionValue("maxRows");//max number of rows to migrated from source
							int nzMaxRows = 0;
							try{
								nzMaxRows = Integer.parseInt(nzMaxRowsStr);
							}
							catch(NumberFormatException nfe){
								// option not set or not a number: no row limit
							}
							
							boolean maxRowsFlag = (nzMaxRows > 0);
							long oldRowCount = 0;
							// Each LargeBufferInputStream is one chunk of source rows;
							// getTableData returns null once the source is exhausted. Example with
							// maxRows 250, 100-row chunks and no bad rows: after chunk 1 the count
							// is 100 and 150 rows remain; after chunk 2 the count is 200 and 50
							// remain; chunk 3 sets the count to 200+50 = 250 and leaves the loop.
							while(pis != null)
							{
								oldRowCount = tableRows;
								tableRows += pis.getNumRows();
								tableSizeKBytes += pis.getLength()/ 1024.0;
								if(maxRowsFlag && targetData instanceof NZData)
									((NZData) targetData).setMaxRows(nzMaxRows); // rows still to migrate for maxRows option.
								targetData.setTableData(table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false), pis, this.copyDelimeter);

								long skipped = 0;
								
								if(targetData instanceof NZData){
									skipped = ((NZData) targetData).getBadRows();
								}
								
								// Rows the NZ target reports as bad are taken off the running
								// count; for other targets skipped stays 0.
								tableRows = tableRows - skipped;// exclude rows skipped by the target
								boolean logMigratedRowsInfo = false;
								
								// Progress is logged only for a chunk that changed the count.
								if(oldRowCount != tableRows){//Log migrated rows info if this batch has successfully migrated some rows.
									logMigratedRowsInfo = true;
									
									if(!maxRowsFlag){ // maxRows option not set
										rbParameters = new String[] { String.valueOf(tableRows) };
									}
									else{
										rbParameters = new String[] { String.valueOf((nzMaxRows < pis.getNumRows() ? oldRowCount+nzMaxRows-skipped : tableRows)) };
									}
								}
								if(maxRowsFlag){
									// When the remaining quota fits in this chunk, the count is
									// capped, the source is reset and the last load is checked
									// before leaving the loop early.
									if(nzMaxRows <= pis.getNumRows()){
										tableRows = oldRowCount+nzMaxRows-skipped; // cap the count at maxRows
										if(logMigratedRowsInfo)
											MigrationToolkit.logMessage("[" + table.getName() + "] "
												+ ResourceHandler.getValue("INFO_MIGRATED_ROWS", rbParameters));
										
										// close the source result set and check the last load before leaving the table
										sourceData.reset();
										targetData.checkSetTableDataSuccess();
										break;
									}
									nzMaxRows = nzMaxRows - pis.getNumRows(); // remaining rows to migrate for maxRows option.
									
								}
								// The next chunk is read first and the previous load is checked
								// after, so a failure of the previous load is raised here and ends
								// up in the catch below.
								pis = sourceData.getTableData(this.sourceDBType, this.targetDBType, table, 
										this.copyDelimeter, this.escapeTabDelimiter);
								
								targetData.checkSetTableDataSuccess();
								if(logMigratedRowsInfo)
									MigrationToolkit.logMessage("[" + table.getName() + "] "
											+ ResourceHandler.getValue("INFO_MIGRATED_ROWS", rbParameters));
							}
							// joinLastThread is called once the source runs out, before the stream
							// is closed.
							targetData.joinLastThread();
							// pis is non-null here only when the maxRows break left the loop.
							if(pis != null)
								pis.close();
						}
						else
						{
							// The whole table goes through one DBLink call, which returns the row
							// count. The last argument is false here while the large-object path
							// passes truncateBeforeLoad; the table was already emptied above under
							// the lock.
							tableRows = targetData.setTableDataViaDBLinkOra(table.getFullName(true),
									table.getSelectSQL(this.sourceDBType), this.targetSchema,
									table.getTargetTableName(this.sourceDBType, this.targetDBType, false), false);
						}
						
						// Commits the load only under flagFastCopy without DBLink.
						if(!this.offlineMigration)
							if(this.flagFastCopy && !this.isDBLinkOra)
								targetData.commit();
						
						// Collecting data for report
						if(this.mtk.flagGenStats)
							this.mtk.propRepStats.setProperty(table.getFullName(true), String.valueOf(tableRows));

						Date endTime = new Date();
						tableTime = endTime.getTime() - startTime.getTime();
						rowsLoadedInTime(tableTime);
						rowsLoaded(tableRows);
						tableDataSize(tableSizeKBytes);
						this.mtk.displayTableDataLoadSummary(table.getName(), tableTime, tableRows, tableSizeKBytes);
					
						summary.alertSuccessTable(table);
					}
					catch (Exception ex)
					{
						// Only NPS targets are reported as failed and counted here. For other
						// targets the table is only marked with dataLoadFailed.
						if(targetDBType == DATABASE_TYPE.NPS){
							summary.alertFailTable(table);
							operationFailed();
						}
						
						table.dataLoadFailed ();

						if(this.flagFastCopy)
						{
							try
							{
								targetData.rollback();
							}
							catch (SQLException | RuntimeException e)
							{}
						}
						// Resets the source whether or not a rollback happened.
						sourceData.reset();
					
						String[] rbParameters = null;
						// Errors about invalid encoding add a second message parameter that
						// explains the encoding problem.
						if (ex.getMessage() != null && ex.getMessage().contains("Rreport_invalid_encoding")) {
							rbParameters = new String[] { table.getName(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_ENCODING_MESSAGE) };
						}
						else{
							rbParameters = new String[] { table.getName() };
						}

						MTKException mtke = new MTKException("loadDataInFastMode()",
								  ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE.getKey(),
								  ErrorCodes.getMessage(ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE, rbParameters), ex);
						MigrationToolkit.logMessage(mtke, Level.INFO);
						Utility.getLogger().error("Stack Trace:", mtke);
					}
				}
				else if(this.copyTableDDL && this.flagFastCopy && !isDBLinkOra)
				{
					try
					{
						targetData.commit();
					}
					catch(SQLException | RuntimeException exp)
					{}
				}
			}
		}
		finally
		{
			if(!this.mtk.offlineMigration())
				info.getTargetConn().setAutoCommit(true);
		}
		
		return true;
	}
	
	/**
	 * Reloads one table from the failed-fast queue with batched inserts of
	 * MigrationToolkit.batchSize rows through the bridge. The batch failure count is reset first,
	 * so a table counts as successful only if no batch of this attempt fails. It returns false
	 * only when the queue is empty.
	 */
	public boolean loadDataForFailedFastMode()
	{
		Table table = nextFailedFastModeTable();

		if(table == null)
			return false;

		ThreadInfo info = threadInfoMap.get(Thread.currentThread().getName());
		MTKMetaData targetMD = info.getTargetMD();
		
		table.resetBatchFailureCount();
		double tableTime = 0;
		long tableRows = 0;
		double tableSizeKBytes = 0;
		try
		{
			if(this.copyTableDDL && this.flagFastCopy)
			{
				try
				{
					summary.alertNewTable(table);
					
					targetMD.executeScript(mtk.tddl.getCreateScript(table));
					summary.alertSuccessTable(table);
				}
				catch (MTKException | RuntimeException ex)
				{
					String[] rbParameters = new String[] { table.getName() };
					MTKException mtke = new MTKException("loadDataForFailedFastMode()",
							  ErrorCodes.Code.ERR_CREATING_TABLE.getKey(),
							  ErrorCodes.getMessage(ErrorCodes.Code.ERR_CREATING_TABLE, rbParameters), ex);

					Utility.getLogger().warn(mtke.getMessage());
					Utility.logBadSQL(mtke);
					Utility.getLogger().error("Stack Trace:", mtke);

					table.setCreationFailure(true);

					operationFailed();
					if(flagExitOnError)
					{
						if(this.mtk.flagGenStats)
							this.mtk.propRepStats.setProperty("STATUS", "F");
						throw new MTKException("loadDataForFailedFastMode()",
								  ErrorCodes.Code.ERR_TABLE_CREATION_FAIL.getKey(),
								  ErrorCodes.getMessage(ErrorCodes.Code.ERR_TABLE_CREATION_FAIL,
								  new Object[] { table.getName(), targetDBType.getString() }), ex);
					}
				}
			}

			// Unlike the fast path, the start time is taken before truncation, so the reported
			// time includes it.
			Date startTime = new Date();
			
			synchronized (truncateDropConstSyncLock)
			{
				if(truncateBeforeLoad)
				{
					//If table is partitioned, then disable its constraint <only for parent> & indexes; except for partitioned tables
					if(table.isPartitioned()){
						if(MigrationToolkit.isMemberOfPartitionTableList(table))//Except for partitioned table
							this.mtk.disableTableContraints(table, targetMD);
					} else {
						this.mtk.disableTableContraints(table, targetMD);
					}

					if(this.mtk.flagRecreateConsts)
						this.mtk.dropTableConstsAndIndexes(table, targetMD);
					else
						this.mtk.disableTableIndexes(table.getTargetSchemaFullyQualifiedName(this.sourceDBType, this.targetDBType, true), targetMD);
					truncateTable(table, targetMD);
				}
			}
			
			if(this.targetDBType == DATABASE_TYPE.ENTERPRISEDB || this.targetDBType == DATABASE_TYPE.POSTGRESQL)
			{
				String[] rbParameters = new String[] { table.getName(), String.valueOf(MigrationToolkit.batchSize) };
				MigrationToolkit.logMessage(ResourceHandler.getValue("INFO_TRYING_TO_RELOAD_TABLE", rbParameters));
			}
			// Records the earlier fast-mode failure in the summary before the reload, whatever its
			// result.
			summary.alertFailTable(table);
					
			MTKBridge bridge = mtk.mtkFactory.createMTKBridge(sourceDBType,
					targetDBType, info.getSourceConn(), info.getTargetConn());

			tableRows = bridge.setTableData(table, MigrationToolkit.batchSize, this.sourceDBType, this.targetDBType);
			// Converts the bridge's last migrated size from bytes to KB, for example 2048 bytes to
			// 2.0.
			tableSizeKBytes = bridge.getLastMigratedDataSize () / 1024.0;

			if (table.getBatchFailureCount() == 0)
				summary.alertSuccessTable(table);

			// Collecting data for report
			if(this.mtk.flagGenStats)
				this.mtk.propRepStats.setProperty(table.getFullName(true), String.valueOf(tableRows));
		
			Date endTime = new Date();
			tableTime = endTime.getTime() - startTime.getTime();

			rowsLoadedInTime(tableTime);
			rowsLoaded(tableRows);
			tableDataSize(tableSizeKBytes);

			mtk.displayTableDataLoadSummary(table.getName(), tableTime, tableRows, tableSizeKBytes);
		}
		catch (MTKException | SQLException | IOException | RuntimeException lex)
		{
			operationFailed();
			
			String[] rbParameters = new String[] { table.getName() };
			MTKException mtke = new MTKException("loadDataForFailedFastMode()",
					  ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE.getKey(),
					  ErrorCodes.getMessage(ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE, rbParameters), lex);
			
			MigrationToolkit.logMessage(mtke, Level.INFO);
			Utility.getLogger().error("Stack Trace:", mtke);				
		}
		
		return true;
	}
	
	/**
	 * Loads one table with large objects using MigrationToolkit.lobBatchSize batches, or through
	 * DBLink. A table whose creation failed, or one without large objects, is skipped and still
	 * returns true. It returns false only when the queue is empty.
	 */
	public boolean loadDataForLoMode()
	{
		Table table = nextLoTable();

		if(table == null)
			return false;
		
		ThreadInfo info = threadInfoMap.get(Thread.currentThread().getName());
		MTKMetaData targetMD = info.getTargetMD();
		
		table.resetBatchFailureCount();
		double tableTime = 0;
		long tableRows = 0;
		double tableSizeKBytes = 0;
		
		if(!table.isCreationFailure())
		{
			try
			{
				if(table.hasLargeObject())
				{
					Date startTime = new Date();

					synchronized (truncateDropConstSyncLock)
					{
						if(this.truncateBeforeLoad)
						{
							//If table is partitioned, then disable its constraint <only for parent> & indexes; except for partitioned tables
							if(table.isPartitioned()) {
								//Except for partitioned table
								if(MigrationToolkit.isMemberOfPartitionTableList(table))
									this.mtk.disableTableContraints(table, targetMD);
							} else {
								this.mtk.disableTableContraints(table, targetMD);
							}
														
							if(this.mtk.flagRecreateConsts)
								this.mtk.dropTableConstsAndIndexes(table, targetMD);
							else
								this.mtk.disableTableIndexes(table.getTargetSchemaFullyQualifiedName(this.sourceDBType, this.targetDBType, true), targetMD);
							truncateTable(table, targetMD);
						}
					}
					
					String[] rbParameters = new String[] { table.getName() };
					
					MigrationToolkit.logMessage(ResourceHandler.getValue("INFO_LOADING_LARGE_OBJECTS_IN_TABLE", rbParameters));
					summary.alertNewTable(table);
					
					// On the DBLink path tableSizeKBytes stays 0, so the table adds no size to the
					// totals.
					if(this.isDBLinkOra)
					{
						tableRows = info.getTargetData().setTableDataViaDBLinkOra(table.getFullName(true),
										  						table.getSelectSQL(sourceDBType), this.targetSchema,
										  						table.getTargetTableName(this.sourceDBType, this.targetDBType, false),
										  						truncateBeforeLoad);
					}
					else
					{
						MTKBridge bridge = mtk.mtkFactory.createMTKBridge(sourceDBType,
								targetDBType, info.getSourceConn(), info.getTargetConn());
						tableRows = bridge.setTableData(table, MigrationToolkit.lobBatchSize, this.sourceDBType, this.targetDBType);
						tableSizeKBytes = bridge.getLastMigratedDataSize () / 1024.0;
					}

					if (table.getBatchFailureCount() == 0)
						summary.alertSuccessTable(table);

					// Collecting data for report
					if(this.mtk.flagGenStats)
						this.mtk.propRepStats.setProperty(table.getFullName(true), String.valueOf(tableRows));
				
					Date endTime = new Date();
					tableTime = endTime.getTime() - startTime.getTime();
				
					rowsLoadedInTime(tableTime);
					rowsLoaded(tableRows);
					tableDataSize(tableSizeKBytes);
					
					mtk.displayTableDataLoadSummary(table.getName(), tableTime, tableRows, tableSizeKBytes);
				}
			}
			catch (MTKException | SQLException | IOException | RuntimeException lex)
			{
				operationFailed();
					
				String[] rbParameters = new String[] { table.getName() };
				MTKException mtke = new MTKException("loadDataForFailedFastMode()",
						  ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE.getKey(),
						  ErrorCodes.getMessage(ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE, rbParameters), lex);
					
				MigrationToolkit.logMessage(mtke, Level.INFO);
				Utility.getLogger().error("Stack Trace:", mtke);				
			}
		}
		
		return true;
	}
	
	/**
	 * Unsynchronized reads. They are up to date after startLoading returns, since joining each
	 * worker makes its writes visible to the caller.
	 */
	public long getTotalRows()
	{
		return totalRows;
	}
	
	public double getTotalTime()
	{
		return totalTime;
	}
	
	public double getTotalDataSize()
	{
		return totalSizeKBytes;
	}
	
	/**
	 * Closes every worker's connections through ThreadInfo.destroy. Setting the map to null makes
	 * a second call return at once.
	 */
	@Override
	public void finalize()
	{
		if(threadInfoMap == null)	return;
		Iterator keys = threadInfoMap.keySet().iterator();
		while(keys.hasNext())
		{
			String key = (String)keys.next();
			ThreadInfo info = threadInfoMap.get(key);
			info.destroy();
		}
		threadInfoMap.clear();
		threadInfoMap = null;
		listOfThreads = null;
	}

}
