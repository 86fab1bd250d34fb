/*
 * Runs parameterised SQL on a new JDBC connection for each call, using url, user and password read
 * once from db.properties on the classpath. A query returns each row as a map from lower-cased
 * column label to the column's string value. update runs one statement and returns nothing. Each
 * SQLException is rethrown as IllegalStateException with the SQL text as its message.
 */
package com.engine.common.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 数据库工具：参数绑定执行 SQL；每行为 小写列名 -> 字符串值（null 仍为 null）
 */
public class DbTools {

    private static final Properties settings = new Properties();

    static {
        // Loading runs once, when the class is initialised; an IOException fails that
        // initialisation with IllegalStateException.
        try (InputStream in = DbTools.class.getResourceAsStream("/db.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("db.properties", e);
        }
    }

    /**
     * 查询全部行
     */
    public static List<Map<String, Object>> getSqlToList(String sql, Object... params) {
        // try-with-resources closes the result set, statement and connection in reverse order once
        // the rows have been copied into maps.
        try (Connection conn = getConnection(); PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> dataList = Lists.newArrayList();
            while (rs.next()) {
                Map<String, Object> row = Maps.newHashMap();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Lower-casing the label lets callers read keys such as 'id' whatever case the
                    // database reports; every value is fetched with getString.
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getString(i));
                }
                dataList.add(row);
            }
            return dataList;
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /**
     * 查询第一行，没有时为空 map
     */
    public static Map<String, Object> getSqlToMap(String sql, Object... params) {
        List<Map<String, Object>> dataList = getSqlToList(sql, params);
        // Returns an empty map rather than null when no row matches, so lookups on it give null.
        return dataList.isEmpty() ? Maps.newHashMap() : dataList.get(0);
    }

    /**
     * 执行增删改
     */
    public static void update(String sql, Object... params) {
        try (Connection conn = getConnection(); PreparedStatement ps = prepare(conn, sql, params)) {
            // New JDBC connections start in auto-commit mode, so each update commits on its own
            // and separate calls never share a transaction.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    private static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indices start at 1, hence i + 1.
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
