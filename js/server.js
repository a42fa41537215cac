/**
 * 服务端脚本的内置方法, 由 ServerScript.initialize 载入, 所有脚本共享
 */

// 当前时间, 格式 yyyy-MM-dd HH:mm:ss
function Now() {
	return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
}
