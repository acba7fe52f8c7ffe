/*
 * Adapts generic init and run calls to the document quality algorithm. initAlgorithm casts the
 * init parameter, fills in a default model folder when none is given, and passes the model path,
 * license path and context on. executeAlgorithm packs the image size, type, rotation and an inner
 * detection box into an int array for the native check. One algorithm object is created per
 * wrapper and shared by all three calls.
 */
package com.landevio.sdk.mpdocumentqualitydetect;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

public class MPDocumentQuaDetectWrapper
{

	private static  final String TAG = "MPIDCardQuaDetectWrapper";
    private  MPDocumentQualDetectAlgorithm mAlgorithm;
    public MPDocumentQuaDetectWrapper()
    {
        mAlgorithm = new MPDocumentQualDetectAlgorithm();
    }
    
    public int initAlgorithm(MPAlgorithmInitParam initParam)
    {
        if(initParam == null)
        {
            MPLog.e(TAG, " initAlgorithm mInitParam is null");
            return -1;
        }
        
        // The cast throws ClassCastException if any other MPAlgorithmInitParam subclass is passed.
        MPDocumentQualInitParam  mInitParam = (MPDocumentQualInitParam)initParam;

       // An empty or null modelPath is overwritten on the caller's own param object, so the
       // default stays there for later reads.
       if(TextUtils.isEmpty(mInitParam.modelPath))
       {
    	   //默认使用SDK根目录下的DocQual/model文件夹
    	   mInitParam.modelPath=MPUtils.getSDKRootDir() + "DocQual/model";
       }
        
       return mAlgorithm.initAlgorithm(mInitParam.modelPath,mInitParam.lisensePath,mInitParam.context);
       
    }
    
    
    public MPDocumentQualDetectResult executeAlgorithm(MPDocumentQualDetectParam param)
    {
        if(param == null)
        {
        	MPLog.d("Landevio", "DocQualDetect  executeAlgorithm code=-3, param error  ");
            // A null param yields null rather than a result object, so callers must check before
            // use.
            return null;
        }
        MPDocumentQualDetectResult result = new MPDocumentQualDetectResult();
        int cfgData[]=new int[8];
        cfgData[0]=param.width;
        cfgData[1]=param.height;
        cfgData[2]=param.type;
        cfgData[3]=param.rot;
        // Indices 4 to 7 give a box inset by one twelfth on each side, dividing before
        // multiplying; a 1200x600 image gives left 100, top 50, right 1100 and bottom 550.
        cfgData[4]=param.width/12;
        cfgData[5]=param.height/12;
        cfgData[6]=param.width/12*11;
        cfgData[7]=param.height/12*11;
        result.resultQuality =mAlgorithm.doImageQualDetect(param.data, cfgData);

        return result;
    }
    
    public  void  releaseAlgorithm()
    {

    	mAlgorithm.releaseAlgorithm();
    }
    

}
