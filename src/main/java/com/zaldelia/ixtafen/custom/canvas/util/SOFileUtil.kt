/*
 * Splits a file into numbered parts and can join them back as a check. fileSplit reads the source
 * once through one stream and hands each part's byte count to writeByte, which copies it through a
 * shared buffer of at most 128 KiB. The part paths are written into the caller's array. testSplit
 * does a two-way split into EWPathUtil.getBlockSourcePath(), and margeFile then concatenates the
 * parts in array order and logs what ReadGameDataUtil parses from the result.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import com.zaldelia.ixtafen.custom.canvas.game.util.getAvailableByteSize
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.ObservableEmitter
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

object SOFileUtil {
    /**
     * Parts are appended in the order of paths, so that order must match the split order for the
     * joined bytes to equal the source. Deleting "test" first keeps a leftover file from being
     * appended to.
     */
    private fun margeFile(dirPath: String,paths:Array<String>){
        val dstFile = File(dirPath,"test")
        if(dstFile.exists()){
            dstFile.delete()
        }
        dstFile.createNewFile()
        for (path in paths){
            dstFile.appendBytes(File(path).readBytes())
        }
        val dstPath = dstFile.absolutePath
        val data = ReadGameDataUtil.readFileByteDataToBean(dstPath)
        var version = data?.drawData?.version
        var dataSize = data?.drawData?.dataSize
        LogUtils.err("margeFile",version,dataSize)
    }

    /**
     * Copies exactly length bytes in chunks no larger than container. For example, length 300000
     * with a 131072 buffer gives i=2 and s=262144, which differs from length, so i=3 and the
     * chunks are 131072, 131072 and 300000-262144=37856.
     */
    private fun writeByte(container:ByteArray, ips:InputStream, ops:BufferedOutputStream, length:Int){
        val maxLength = container.size
        if(length<=maxLength) {
            ips.read(container, 0, length)
            ops.write(container, 0, length)
        }else{
            var i = length / maxLength
            val s = i * maxLength
            if(s!=length){
                i+=1
            }
            for(j in 0 until i){
                val curLength = if((j+1)*maxLength>length) length-s else maxLength
                ips.read(container, 0, curLength)
                ops.write(container, 0, curLength)
                ops.flush()
            }
        }
    }

    /**
     * @param splitCount >=2
     */
    fun fileSplit(
        srcFilePath:String,dstDirPath:String,splitCount:Int,outPaths:Array<String>){
        // These checks return without writing anything and leave outPaths untouched.
        if(splitCount<2||splitCount!=outPaths.size) {
            return
        }
        val srcFile = File(srcFilePath)
        if (!srcFile.exists()){
            return
        }
        val length = srcFile.length()
        if(length<splitCount){
            return
        }
        val ips = FileInputStream(srcFile)
        try {
        val maxContainer = 1024*128
        // Small files use a buffer the size of one average part and larger files use a fixed 128
        // KiB; writeByte chunks any part bigger than the buffer.
        var subLength = if(length<=maxContainer){
            (length/splitCount).toInt()
        }else{
            maxContainer
        }

        val container = ByteArray(subLength)
        for (i in 0 until splitCount){
            val dstFile = File(dstDirPath,srcFile.name+"_"+(i+1))
            if(dstFile.exists()){
                dstFile.delete()
            }
            val ops = BufferedOutputStream(FileOutputStream(dstFile))
            try {
            // Boundaries fall at i*length/splitCount and the last part takes the remainder: length
            // 10 with splitCount 3 gives parts of 3, 3 and 4. Parts are read back to back from the
            // one stream, so only each length matters and the loop must stay in order.
            val partStart = (i * length /splitCount).toInt()
            val partLength = (if(i==splitCount-1) length.toInt() else ((i+1) * length/splitCount).toInt())-partStart
            writeByte(container,ips,ops,partLength)
            ops.flush()
            } finally {
            ops.close()
            }
            // A slot is filled only after its part has been written and closed.
            outPaths[i] = dstFile.absolutePath
        }
        } finally {
        ips.close()
        }
    }

    fun testReadBean(srcFilePath: String) {
        val rxJavaCreate = object : RxJavaCreate<Boolean>(){
            override fun subscribe(emitter: ObservableEmitter<Boolean>?) {
                super.subscribe(emitter)
                val availableBefore = getAvailableByteSize()
                ReadGameDataUtil.readFileByteDataToBean(srcFilePath)
                val availableAfter = getAvailableByteSize()
                LogUtils.err("testReadBean",availableBefore-availableAfter)
            }
        }
    }

    fun testSplit(srcFilePath: String){
        val srcFile = File(srcFilePath)
        if(!srcFile.exists()){
            return
        }
        val outPaths = arrayOf("", "")
        fileSplit(srcFilePath,EWPathUtil.getBlockSourcePath(),2,outPaths)
        // An empty slot means fileSplit returned early, so there is nothing to join.
        if(outPaths.any { it.isEmpty() }){
            return
        }
        margeFile(EWPathUtil.getBlockSourcePath(),outPaths)
    }
}
