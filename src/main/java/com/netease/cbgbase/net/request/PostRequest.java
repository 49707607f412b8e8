/*
 * Sends a POST body built from a list of entities and picks the encoding from what the list holds.
 * A single non-file ByteEntity is written raw, and a list of only FieldEntity items becomes a
 * form-urlencoded string. Anything else gets a multipart Content-Type with a boundary and goes
 * through uploadWithFile. Entities must be added before SyncHttp.send calls handRequest, because
 * that is when the body is written.
 */
package com.netease.cbgbase.net.request;

import com.netease.cbgbase.net.entity.ByteEntity;
import com.netease.cbgbase.net.entity.Entity;
import com.netease.cbgbase.net.entity.FieldEntity;
import com.netease.cbgbase.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对象化POST请求
 * <p/>
 * 支持的实体：
 * {@link FieldEntity} 域对象 当{@link PostRequest#entityList}中只有域对象时，使用application/x-www-form-urlencoded，否则使用multipart/form-data
 * {@link ByteEntity} 字节数组对象 若{@link PostRequest#entityList}只有一个{@link ByteEntity}，则只发送这个字节数组
 */
public class PostRequest extends Request {

    protected static final int BUFFER_SIZE = 8192;
    protected String boundary;
    protected String CRLF;

    protected List<Entity> entityList;

    protected List<ByteEntity> mByteEntityList;

    public PostRequest() {
        super(Method.POST);
        // The boundary is built from the millisecond clock, for example "===" then the clock value
        // then "===". Each constructor sets it, along with CRLF and a new list.
        boundary = "===" + System.currentTimeMillis() + "===";
        CRLF = "\r\n";
        entityList = new ArrayList<>();
    }

    public PostRequest(String url) {
        super(Method.POST, url);
        boundary = "===" + System.currentTimeMillis() + "===";
        CRLF = "\r\n";
        entityList = new ArrayList<>();
    }

    public PostRequest(String url, Entity entity) {
        super(Method.POST, url);
        boundary = "===" + System.currentTimeMillis() + "===";
        CRLF = "\r\n";
        entityList = new ArrayList<>();
        entityList.add(entity);
    }

    public PostRequest(String url, List<Entity> entityList) {
        super(Method.POST, url);
        boundary = "===" + System.currentTimeMillis() + "===";
        CRLF = "\r\n";
        this.entityList = new ArrayList<>();
        // Copies the caller's list, so later changes to it don't affect this request.
        this.entityList.addAll(entityList);
    }

    public PostRequest(String url, Map<String, String> params) {
        super(Method.POST, url);
        boundary = "===" + System.currentTimeMillis() + "===";
        CRLF = "\r\n";
        entityList = new ArrayList<>();
        // Turns each map entry into a FieldEntity, so this constructor always produces a
        // form-urlencoded body unless other entities are added.
        entityList.addAll(FieldEntity.fromMap(params));
    }

    @Override
    public void handRequest(HttpURLConnection conn) throws IOException {
        // The base sets the timeouts first. getOutputStream then opens the connection, so the
        // Content-Type must be set before it in each branch.
        super.handRequest(conn);

        ByteEntity byteEntity = checkByteEntity();
        if (byteEntity != null) {
            sendByteOnly(byteEntity, conn.getOutputStream());
        } else if (checkFieldOnly()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            uploadWithNoFile(conn.getOutputStream());
        } else {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            uploadWithFile(conn.getOutputStream());
        }
    }

    public PostRequest addEntity(Entity entity) {
        entityList.add(entity);
        return this;
    }

    /**
     * 检查实体是否只有一个{@link ByteEntity}
     *
     * @return 如果只有一个{@link ByteEntity},返回{@link ByteEntity},否则返回null
     */
    public ByteEntity checkByteEntity() {
        // Example: [ByteEntity(non-file)] returns that entity. [FieldEntity, ByteEntity(non-file)]
        // throws. [ByteEntity(file)] and an empty list return null.
        if (entityList.size() == 1) {
            Entity entity = entityList.get(0);
            if (entity instanceof ByteEntity) {
                ByteEntity byteEntity = (ByteEntity) entity;
                return byteEntity.isFileField() ? null : byteEntity;
            }
        }
        // Reached only when the list is not a single raw entity; a raw ByteEntity mixed with
        // others is rejected rather than silently dropped.
        for (Entity entity : entityList) {
            if (entity instanceof ByteEntity && !((ByteEntity) entity).isFileField()) {
                throw new IllegalArgumentException("only one byteEntity is allowed");
            }
        }
        return null;
    }

    /**
     * A stream entity is copied in 8192-byte chunks until read returns 0 or -1. Otherwise the
     * whole byte array is written at once. No Content-Type is set on this path.
     */
    public void sendByteOnly(ByteEntity byteEntity, OutputStream os) throws IOException {
        if (byteEntity.isStream()) {
            InputStream byteStream = byteEntity.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = byteStream.read(buffer, 0, buffer.length)) > 0) {
                os.write(buffer, 0, count);
                os.flush();
            }
        } else {
            os.write(byteEntity.getByte());
            os.flush();
        }
    }

    /**
     * An empty list returns true, so a request with no entities sends a form body holding only
     * CRLF.
     */
    protected boolean checkFieldOnly() {
        for (Entity entity : entityList) {
            if (!(entity instanceof FieldEntity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pairs are joined with "&" without URL-encoding, for example {a=1, b=2} gives "a=1&b=2" plus
     * CRLF, encoded in the platform default charset.
     */
    public void uploadWithNoFile(OutputStream os) throws IOException {
        os.write(StringUtil.join(entityList, "&", new StringUtil.StringFilter() {
            @Override
            public String filter(Object o) {
                FieldEntity fieldEntity = (FieldEntity) o;
                return fieldEntity.key + "=" + fieldEntity.value;
            }
        }).getBytes());
        os.write(CRLF.getBytes());
        os.flush();
    }

    public void uploadWithFile(OutputStream os) {

    }
}
