package com.jaltanex.egovframework.javaservice.treeframework.interceptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.resource.jdbc.spi.StatementInspector;

/**
 * Hibernate statement inspector (hibernate.session_factory.statement_inspector): for each table
 * name set through SessionUtil, e.g. T_ARMS_REQADD_12, the statement's base table T_ARMS_REQADD is
 * replaced by it.
 */
public class TableNameInterceptor implements StatementInspector {

    @Override
    public String inspect(String sql) {
        for (String table : SessionUtil.values()) {
            int suffix = table.lastIndexOf('_');
            if (suffix > 0) {
                sql = sql.replaceAll("\\b" + Pattern.quote(table.substring(0, suffix)) + "\\b", Matcher.quoteReplacement(table));
            }
        }
        return sql;
    }
}
