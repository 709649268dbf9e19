/*
 * Uses the PostgreSQL SQL Server DDL transformation unchanged, passing both metadata objects
 * straight to the parent constructor.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.common.MTKMetaData;
import com.drararix.dbhandler.postgresql.PGSQLServerTransformDDL;

public class EDBSQLServerTransformDDL extends PGSQLServerTransformDDL
{
   public EDBSQLServerTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD)
   {
        super(sourceMD, targetMD);
   }

}
