package cn.galronia.json;

import cn.galronia.json.annotation.Json;
import cn.galronia.json.util.AnnotationUtil;
import com.zh.base.utils.ClassUtil;
import com.zh.base.utils.DateTimeUtils;
import cn.galronia.json.util.HTMLUtil;
import com.zh.base.utils.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json编码器
 */
public final class JsonEncoder<T> implements Serializable {
    /**
     * 序列化id
     */
    private static final long serialVersionUID = 6977260763619883035L;
    /**
     * 日志记录器
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(JsonEncoder.class);
    /**
     * JsonEncoderMap 减少初始化 缓存
     */
    private static final Map<String, JsonEncoder<?>> JsonEncoder_MAP = new ConcurrentHashMap<>();
    /**
     * 类型
     */
    private Class<T> type;
    /**
     * 类所有字段
     */
    private Field[] fields = {};
    /**
     * json 注解字段
     */
    private Map<String, Json[]> v_map = null;

    private List<Map<String, Object>> customFileds = new ArrayList<>();

    /**
     * 私有化构造
     */
    private JsonEncoder() {
        //防止外部实例化
    }

    /**
     * 构造
     *
     * @param type 类型
     */
    private JsonEncoder(Class<T> type) {
        this.type = type;
        init();
    }

    /**
     * 向当前编码器添加一个自定义字段
     *
     * @param map 自定义字段格式为 键，值
     */
    public void addCustomFiled(Map<String, Object> map) {
        customFileds.add(map);
    }

    /**
     * 从当前编码器中移除一个自定义字段
     *
     * @param map 自定义字段格式为 键，值
     */
    public void removeCustomFiled(Map<String, Object> map) {
        customFileds.remove(map);
    }

    /**
     * 初始化
     */
    private void init() {
        LOGGER.info("初始化:" + type.getName());
        // 获取所有字段
        synchronized (JsonCoderFactory.CLASS_FIELD_CACHE) {
            fields = JsonCoderFactory.CLASS_FIELD_CACHE.get(type.getName());
            if (fields == null) {
                LOGGER.info("获取字段");
                fields = type.getDeclaredFields();
                JsonCoderFactory.CLASS_FIELD_CACHE.put(type.getName(), fields);
            }
        }
        // 获取所有字段注解
        synchronized (JsonCoderFactory.CLASS_JSON_CACHE) {
            v_map = JsonCoderFactory.CLASS_JSON_CACHE.get(type.getName());
            if (v_map == null) {
                LOGGER.info("获取注解字段");
                v_map = AnnotationUtil.getAnnotationsMapByFields(fields, Json.class);
                JsonCoderFactory.CLASS_JSON_CACHE.put(type.getName(), v_map);
            }
        }
        // 缓存自己
        synchronized (JsonEncoder_MAP) {
            JsonEncoder_MAP.put(type.getName(), this);
        }
        // This counts fields that carry annotations, not the total number of annotations.
        LOGGER.info("初始化成功! 类型 :" + type.getName() + ";字段数量:" + fields.length + ";注解数量:" + v_map.values().size());
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // 清除本身占用的内存
        fields = null;
        // An instance still held reads its fields again on its next encoding; getInstance builds a
        // new encoder next time.
        v_map = null;
        // 清除在map中的映射
        JsonEncoder_MAP.remove(type.getName());
    }

    /**
     * 获取实例
     *
     * @param type 类型
     * @param <T>  泛型
     * @return JsonEncoder 当前类型对应的json转码器
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> JsonEncoder<T> getInstance(final Class<T> type) {
        Class<T> aimType = type;
        String className = aimType.getName();
        // CGLIB proxy classes are mapped back to their base class so proxies share the base
        // encoder. If the base class cannot be loaded, the proxy class itself is used.
        if (className.contains("$$EnhancerByCGLIB$$")) {
            className = className.substring(0, className.indexOf("$$EnhancerByCGLIB$$"));
            try {
                aimType = (Class<T>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                LOGGER.error(className, e);
            }
        }
        // 搜索缓存
        synchronized (JsonEncoder_MAP) {
            JsonEncoder<T> jsonEncoder = (JsonEncoder<T>) JsonEncoder_MAP.get(aimType.getName());
            if (jsonEncoder == null) {
                jsonEncoder = new JsonEncoder<>(aimType);
            }
            return jsonEncoder;
        }
    }

    /**
     * json化
     *
     * @param object 对象
     * @return String
     */
    public String encode(final Object object) {
        return encode(object, 10);
    }

    /**
     * json化
     *
     * @param object 对象
     * @param level  json解析级别最大级别为10 级别越大解析的注解字段越多
     * @return String
     */
    public String encode(final Object object, final int level) {
        return encode(object, null, level);
    }

    /**
     * json化
     *
     * @param object 对象
     * @param temp   中间临时容器
     * @param level  级别
     * @return String
     */
    private String encode(final Object object, final List<Object> temp, final int level) {
        // Dispatch order matters: a List or Map must be handled before the class-name check, which
        // would otherwise hand it to a per-class encoder. A null object is emitted as JSON null.
        if (object == null) {
            return "null";
        } else if (object instanceof List) {
            return toJsons((List<?>) object, temp, level);
        } else if (object instanceof Map) {
            return commonMapToJson((Map<?, ?>) object, level);
        } else if (object instanceof String) {
            return "\"" + reInitValue(object.toString()) + "\"";
        } else if (object.getClass().isArray()) {
            // A primitive array is boxed element by element first.
            return arrayToJson(object instanceof Object[] ? (Object[]) object : IntStream
                    .range(0, Array.getLength(object)).mapToObj(i -> Array.get(object, i)).toArray(), level);
        } else if (object instanceof Number || object instanceof Boolean) {
            return object.toString();
        }
        String className = object.getClass().getName();
        if (className.contains("$$EnhancerByCGLIB$$")) {
            className = className.substring(0, className.indexOf("$$EnhancerByCGLIB$$"));
        }
        // An object of another class is delegated to that class's encoder with the same level and
        // the same cycle path.
        if (!className.equals(type.getName())) {
            try {
                return getInstance(Class.forName(className)).encode(object, temp, level);
            } catch (ClassNotFoundException e) {
                return "";
            }
        }
        return toJson(object, temp, level);
    }

    /**
     * 数组转String
     *
     * @param arr   数组
     * @param level 级别
     * @return json String
     */
    private String arrayToJson(final Object[] arr, final int level) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (Object obj : arr) {
            if (obj != null && ClassUtil.isBaseClass(obj.getClass())) {
                if (StringUtil.isNumber(obj)) {
                    stringBuilder.append(reInitValue(obj) + ",");
                } else {
                    stringBuilder.append("\"" + reInitValue(obj) + "\",");
                }
            } else {
                stringBuilder.append(encode(obj, level) + ",");
            }
        }
        // This strips the trailing comma; an empty array has none.
        if (arr.length > 0)
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * map转String 普通模式
     *
     * @param map   map
     * @param level 级别
     * @return json
     */
    private String commonMapToJson(final Map<?, ?> map, final int level) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        for (Object str : map.keySet()) {
            Object value = map.get(str);
            // Null map values are emitted as an empty string, not as JSON null.
            if (value == null) {
                value = "";
            }
            if (ClassUtil.isBaseClass(value.getClass())) {
                // 布尔值处理
                if (value instanceof Boolean) {
                    stringBuilder.append("\"" + str + "\":" + value + ",");
                    continue;
                }
                // 数字处理
                if (StringUtil.isNumber(value)) {
                    stringBuilder.append("\"" + str + "\":" + reInitValue(value) + ",");
                    continue;
                }
                // 其它
                stringBuilder.append("\"" + str + "\":" + "\"" + reInitValue(value) + "\",");
            } else {
                stringBuilder.append("\"" + str + "\":" + encode(value, level) + ",");
            }
        }
        // This strips the trailing comma; an empty map has none.
        if (!map.isEmpty())
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * map转String
     *
     * @param map   键已带引号、值已格式化的map
     * @param level 级别
     * @return String
     */
    private String mapToJson(final Map<?, ?> map, final int level) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        for (Object str : map.keySet()) {
            Object value = map.get(str);// 类型未知
            // Values are expected to be preformatted JSON text, so they are appended without
            // quoting.
            if (ClassUtil.isBaseClass(value.getClass())) {// 基本类型属性
                stringBuilder.append(str + ":" + value + ",");
            } else {
                stringBuilder.append(str + ":" + encode(value, level) + ",");
            }
        }
        // 删除最后的,
        if (!map.isEmpty())
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * 数据转String
     *
     * @param object 对象
     * @param temp   中间容器
     * @param level  级别
     * @return String
     */
    private String toJson(final Object object, List<Object> temp, final int level) {
        return mapToJson(toMap(object, temp, level), level);
    }

    /**
     * 对象转map
     *
     * @param object 对象
     * @param temp   中间容器
     * @param level  级别
     */
    private Map<String, Object> toMap(final Object object, List<Object> temp, final int level) {
        // Keys are stored already wrapped in double quotes and values already rendered as JSON
        // text, which is the form mapToJson expects. A ConcurrentHashMap gives no field order, so
        // output key order is not the declaration order, and a null key or value put here would
        // throw.
        Map<String, Object> json_map = new ConcurrentHashMap<>();
        // 清除缓存后再次使用时重新读取字段与注解
        if (fields == null) {
            init();
        }
        if (temp == null) {
            temp = new ArrayList<>();
        }
        // 防止出现多重递归
        if (temp.contains(object)) {
            LOGGER.error("出现多重递归" + object + "，已跳过解析");
            return json_map;
        }
        for (Field field : fields) {
            Json[] jsons = v_map.get(field.getName());
            if (jsons == null) {
                continue;
            }
            Json json = jsons[0];
            // 获取解析后的字段值
            String key = "@default".equals(json.field()) ? field.getName() : json.field();
            Object value = "null";
            // Fields whose annotation level is above the requested level are skipped; with the
            // default level 10, only annotations whose level is 10 or less are emitted.
            if (level < json.level()) {
                continue;
            }
            try {
                value = ClassUtil.getValueByField(object, field, field.getType());
            } catch (Exception e) {
                LOGGER.error("获取属性值错误", e);
            }
            // 清除HTML字符串
            if (json.clearHTML() && value instanceof String) {
                value = HTMLUtil.clearHTML(value.toString());
            }
            // A null field value is emitted as JSON null.
            if (value == null) {
                json_map.put("\"" + key + "\"", "null");
            } else if (!ClassUtil.isBaseClass(value.getClass())) {// 如果是复杂对象
                // The parent object is added once per complex field, so temp can hold duplicates;
                // it is shared with the recursive encode below so nested levels see the path, and
                // all of them are removed when this object is done.
                temp.add(object);
                if (json.simpleObjectRule().length != 0) {
                    // 如果是单对象
                    JsonEncoder jsonEncoder = getInstance(value.getClass());
                    // The nested map is built on the same path, so cycle detection carries into
                    // simpleObjectRule objects.
                    Map<String, String> map = jsonEncoder.toMap(value, temp, level);
                    String[] simpleObjectRule = json.simpleObjectRule();
                    // Wildcard rule such as "*=x*": every key of the nested map is rewritten by
                    // replacing "*" in the left part with the bare key, and every value by
                    // replacing "*" in the right part. A rule without exactly one "=" leaves both
                    // parts empty, so all entries collapse onto one empty key.
                    if (simpleObjectRule[0].contains("*")) {
                        String rule = simpleObjectRule[0];
                        String[] ruleValue = rule.split("=");
                        String r_key = "";
                        String r_value = "";
                        if (ruleValue.length == 2) {
                            r_key = ruleValue[0];
                            r_value = ruleValue[1];
                        }
                        for (String k : map.keySet()) {
                            String mappedValue = map.get(k);
                            String mappedKey = r_key.replace("*", k.replace("\"", ""));
                            mappedValue = r_value.replace("*", mappedValue);
                            json_map.put("\"" + mappedKey + "\"", mappedValue);
                        }
                    } else {
                        // 根据规则重命名json key
                        // "id=studentId"
                        for (String str : simpleObjectRule) {
                            String[] s = str.split("=");
                            System.out.println(map);
                            // Named rule "id=studentId" stores the nested value of key studentId
                            // under the key id. A rule without "=" throws
                            // ArrayIndexOutOfBoundsException; a missing nested key is left out.
                            if (map.containsKey("\"" + s[1] + "\"")) {
                                json_map.put("\"" + s[0] + "\"", map.get("\"" + s[1] + "\""));
                            }
                        }
                    }
                } else {
                    // 递归调用
                    value = encode(value, temp, level);
                    json_map.put("\"" + key + "\"", value.toString());
                }
            } else {
                // 如果是简单对象
                if (value instanceof Date) {
                    json_map.put("\"" + key + "\"", "\"" +
                            DateTimeUtils.format((Date) value, json.dataTimeFormatter()) + "\"");
                } else {
                    value = reInitValue(json.changeValueTo(), value);
                    // String fields are always quoted; other values are quoted unless they read as
                    // a number or boolean, so a numeric-looking String still ends up quoted.
                    if (field.getType().getName().equals(String.class.getName()) || !(StringUtil
                            .isNumber(value.toString()) || StringUtil.isBoolean(value))) {
                        if (json.toPinYin() && value instanceof String) {
                            String fullpyvalue = StringUtil.getPingYin((String) value);
                            String headerpyvalue = StringUtil.getPinYinHeadChar((String) value);
                            json_map.put("\"" + key + "_pinyin\"", "\"" + fullpyvalue + "\"");
                            json_map.put("\"" + key + "_pinyinHeader\"", "\"" + headerpyvalue + "\"");
                        }
                        json_map.put("\"" + key + "\"", "\"" + value + "\"");
                    } else {
                        if (!json.doToString()) {
                            json_map.put("\"" + key + "\"", value + "");
                        } else {
                            json_map.put("\"" + key + "\"", "\"" + value + "\"");
                        }
                    }
                }
            }
            // 额外属性
            // Custom fields are re-put for every annotated field, so later annotated keys with the
            // same name are overwritten by them; values are always emitted as quoted strings.
            for (Map<String, Object> map : customFileds) {
                for (String k : map.keySet()) {
                    Object v = map.get(k);
                    json_map.put("\"" + k + "\"", "\"" + v + "\"");
                }
            }
        }
        temp.removeAll(Collections.singleton(object));
        return json_map;
    }

    /**
     * 重新映射值
     *
     * @param rules 替换规则，格式为 原值=新值
     * @param value 值
     * @return String
     */
    private String reInitValue(final String[] rules, Object value) {
        String result = value.toString();
        for (String rule : rules) {
            // A rule with no "=" deletes its text; with more than one "=", only the first two
            // parts are used.
            String[] parts = rule.split("=");
            if (parts.length >= 2) {
                result = result.replace(parts[0], parts[1]);
            } else if (parts.length == 1) {
                result = result.replace(parts[0], "");
            }
        }
        // Rules are applied first, then backslash is escaped before quotes so the backslashes
        // added for quotes are not doubled. "\r\n" is replaced before "\n" so it yields \r\n, not
        // \r plus \n.
        return result.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r\n", "\\r\\n").replace("\n", "\\n");
    }

    /**
     * 重新映射值
     *
     * @param value 值
     * @return String
     */
    private String reInitValue(final Object value) {
        return reInitValue(new String[]{}, value);
    }

    /**
     * list转json string
     *
     * @param objects 对象
     * @param temp    中间容器
     * @param level   级别
     * @return String
     */
    private String toJsons(final List<?> objects, final List<Object> temp, final int level) {
        StringBuilder stringBuilder = new StringBuilder();
        if (objects.size() == 0) {
            return "[]";
        }
        stringBuilder.append("[");
        for (Object object : objects) {
            stringBuilder.append(encode(object, temp, level));
            stringBuilder.append(",");
        }
        stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * @return 类型
     */
    public Class<T> getType() {
        return type;
    }

    /**
     * 设置类型
     *
     * @param type 类型
     */
    public void setType(Class<T> type) {
        this.type = type;
    }

    /**
     * 获取类字段
     *
     * @return 字段数组
     */
    public Field[] getFields() {
        return fields;
    }

    /**
     * 设置字段
     *
     * @param fields 字段
     */
    public void setFields(Field[] fields) {
        this.fields = fields;
    }

    /**
     * 获取内部Map
     *
     * @return map
     */
    public Map<String, Json[]> getV_map() {
        return v_map;
    }

    /**
     * 设置 内部map
     *
     * @param vMap map
     */
    public void setV_map(Map<String, Json[]> vMap) {
        v_map = vMap;
    }

}
