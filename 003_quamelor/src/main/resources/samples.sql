CREATE TABLE IF NOT EXISTS SESSIONS(session_id VARCHAR(255), creation_time BIGINT, quantity INT);
