/*
 * Wraps external storage checks and file operations behind a lazily created singleton. The state
 * checks and the space query all read Environment.getExternalStorageState. The root directory
 * helpers work on the fixed path ConstUtil.rootDir, and the file helpers take either a path plus a
 * name or a File.
 */
package com.bririvan.userService.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * sdcard相关操作的工具类
 */
public class SdcardUtil {

	private static SdcardUtil sdcardUtil;

	/**
	 * @return SdcardUtil
	 */
	public static SdcardUtil getInstance() {
		// Created on the first call and returned on every later one.
		if(sdcardUtil == null){
			sdcardUtil = new SdcardUtil();
		}
		return sdcardUtil;
	}

	/**
	 * 判断当前是否挂载SD卡
	 * @return boolean
	 */
	public boolean isEabled(){
		//Environment是一个环境变量的工具类
		String sdState=Environment.getExternalStorageState();
		// Only the fully mounted state counts; read-only or checking states give false.
		return Environment.MEDIA_MOUNTED.equals(sdState);
	}

	/**
	 * 获取SD卡的 具体装载状态
	 * @return String
	 */
	public String isChecked(){
		String sdState=Environment.getExternalStorageState();
		// Each listed storage state yields its own message, and any state not listed reaches the
		// final generic message.
		if(Environment.MEDIA_UNMOUNTED.equals(sdState))
		{
			return "内存卡未挂载";
		}  
		else if(sdState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			return  "内存卡为只读";
		}  
		else if(sdState.equals(Environment.MEDIA_BAD_REMOVAL)) 
		{
			return "内存卡被移除";
		}  
		else if(sdState.equals(Environment.MEDIA_REMOVED)) 
		{
			return  "内存卡不存在";
		}  
		else if(sdState.equals(Environment.MEDIA_CHECKING))
		{  
			return "内存卡正在检测";
		}  
		else if(sdState.equals(Environment.MEDIA_NOFS))
		{  
			return "内存卡为空或正在使用不支持的文件系统";
		}  
		else if(sdState.equals(Environment.MEDIA_MOUNTED))
		{
			return "内存卡检测正常";
		}  
		else
		{
			return "内存卡异常";
		}
	}

	/**
	 * 获取SD卡的 总空间和剩余空间信息(MB)
	 * @return long[]
	 */
	public long[] getSdcardSpace(){
		String sdState=Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(sdState)) 
		{
			//此为Android 给程序提供的访问SD卡根目录的接口
			File sdPath = Environment.getExternalStorageDirectory();
			//实例化磁盘信息接口类
			StatFs sf = new StatFs(sdPath.getPath());
			//获取单个数据块的大小(byte)
			long blockSize = sf.getBlockSize();
			//获取所有数据块数
			long blockCount = sf.getBlockCount();
			//获取可用数据块数
			long availableBlocks = sf.getAvailableBlocks();
			// Returns {total, available} in MB, and integer division truncates: 4096-byte blocks
			// times 1,000,000 blocks is 4,096,000,000 bytes, which /1024/1024 gives 3906; the long
			// operands keep the product from overflowing int.
			long[] ls = {blockSize*blockCount/1024/1024, availableBlocks*blockSize/1024/1024};
			return ls;
		}else{
			// Callers get null, not an array, when storage is not mounted.
			return null;
		}
	}


	/**
	 * 创建系统根目录
	 * @return boolean
	 */
	public boolean createRootDir(){
		boolean isCreate = true;
		String pathStr = ConstUtil.rootDir;
		File pathFile = new File(pathStr);		 
		if(!pathFile.isDirectory()){
			// mkdirs returns false when the directory already exists, so the isDirectory check
			// keeps that case a success.
			isCreate = pathFile.mkdirs() || pathFile.isDirectory();
		}else if(!pathFile.isDirectory()){
			isCreate = false;
		}
		return isCreate;
	}

	/**
	 * 获取系统根目录
	 * 
	 * 首先检查根目录是否存在，存在返回
	 * 
	 * 不存在，创建后，返回
	 * @return String
	 */
	public String getRootDir(){	
		// The creation result is ignored, so the path is returned even when the directory could
		// not be made.
		createRootDir();
		return ConstUtil.rootDir;	
	}


	/**
	 * 在指定目录创建文件
	 * @param filePath
	 * @param fileName
	 * @return boolean
	 */
	public boolean createFile(String filePath, String fileName){
		boolean isCreate = false;
		if(null != filePath && null != fileName){
			// The two parts are joined without a separator, so filePath must end with one, e.g.
			// "/data/app/" + "a.txt".
			File file = new File(filePath + fileName);
			try {
				file.createNewFile();
				isCreate = true;
			} catch (IOException e) {
				// On IOException the trace is printed and false is returned; null arguments also
				// give false.
				e.printStackTrace();
			}
		}
		return isCreate;
	}

	/**
	 * 创建文件
	 * @param file
	 * @return boolean
	 */
	public boolean createFile(File file){
		boolean isCreate = false;
		if(null != file){
			try {
				file.createNewFile();
				isCreate = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isCreate;
	}

	/**
	 * 判断该文件是否存在
	 * @param file
	 * @return boolean
	 */
	public boolean isFileExist(File file){
		// A null file counts as absent instead of throwing.
		if(null != file && file.exists()){
			return true;
		}
		return false;
	}

	/**
	 * 在指定目录下删除文件
	 * @param filePath
	 * @param fileName
	 * @return boolean
	 */
	public boolean deleteFile(String filePath, String fileName){ 
		boolean isDelete = false;
		if(null != filePath && null != fileName){
			// As in createFile, filePath must already end with a separator.
			File file = new File(filePath + fileName);
			if(file.exists()){
				file.delete();
				isDelete = true;
			}
		}
		return isDelete;

	}

	/**
	 * 删除文件
	 * @param file
	 * @return boolean
	 */
	public boolean deleteFile(File file){
		boolean isDelete = false;
		if(null != file){
			if(file.exists()){
				file.delete();
				isDelete = true;
			}
		}
		return isDelete;
	}
}
