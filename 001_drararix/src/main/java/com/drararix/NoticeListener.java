package com.drararix;

import java.sql.SQLWarning;

/**
 * Receives the notices (e.g. progress messages) a server sends while a statement runs.
 */
public interface NoticeListener {
    void noticeReceived(SQLWarning warn);
}
