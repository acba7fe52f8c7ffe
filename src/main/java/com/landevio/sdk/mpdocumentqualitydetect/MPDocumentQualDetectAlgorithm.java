/*
 * Binds the DocQualityCheck native library to the base algorithm lifecycle: license check, engine
 * creation from QualityJudge.xml under the model folder, the per-image check, and release. The
 * native context handle lives in mHandler, which is set by initAlgorithmEngine and zeroed by
 * releaseAlgorithmEngine. doImageQualDetect passes it to every check, so checks rely on the engine
 * having been created first.
 */
package com.landevio.sdk.mpdocumentqualitydetect;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;
import com.landevio.sdk.mpbasecore.util.MPLog;

public class MPDocumentQualDetectAlgorithm extends MPAbsAlgorithm 
{

	
	 private final static String TAG  = MPDocumentQualDetectAlgorithm.class.getSimpleName();
	 private   long mHandler=0;
	static{
        System.loadLibrary("DocQualityCheck");
    }

    @Override
    protected int authorityAlgorithm(String lisensePath, Context ctx) 
    {
        int retCode =  Authority(lisensePath, ctx);
        if(retCode!=0){
        	MPLog.e("Landevio", "MPDocumentQualDetectAlgorithm initAlgorithm code=-4,  authority:"+retCode );
        }
        return  retCode;
    }

    @Override
    protected long initAlgorithmEngine(String modelPath) 
    {
    	MPLog.e("Landevio", "MPDocumentQualDetectAlgorithm initAlgorithm code=-5,  modelPath:"+modelPath);
    	mHandler=Init(modelPath+"/QualityJudge.xml");
    	if(mHandler==0){
    		MPLog.e("Landevio", "MPDocumentQualDetectAlgorithm initAlgorithm code=-5,  mHandler:"+mHandler);
    	}
        return mHandler;
    }

    @Override
	protected void releaseAlgorithmEngine(long handle) {
    	// Releases the stored mHandler rather than the handle argument, then zeroes it.
    	Uinit(mHandler);
    	mHandler=0;
	}
    
  
    /**
     * The int array carries the width, height, type, rotation and box values built by the wrapper.
     */
    public int doImageQualDetect(byte[] imageData,int[] mImageHeight)
    {
    	int resQual=0;
    	
    	int cResult[]=new int[10];
    	// Passed by value, so the native call always receives 0 and cannot report back through it.
    	int defectNum=0;
    	
    	resQual=ImageQualityCheckData(imageData,mImageHeight, mHandler,  cResult,  defectNum);
    	
    	MPLog.d(TAG, "MPDocumentQualDetectAlgorithm--------->doImageQualDetect  resQual:"+resQual );
    	
    	// A native return of 0 leaves the result 0, the QUALITY_NO_DETECT value.
    	if(resQual==0){
    		resQual=0;
    	}else {  
    		
    		// Scans all ten slots: the first slot equal to QUALITY_ERR_DPI yields 1 shifted by its
    		// index and stops, while any other nonzero slot overwrites the result. For example,
    		// slots {0, 8, 2, ...} set 8 at index 1, then reach 2 at index 2 and return 1<<2 = 4.
    		for(int i=0;i<cResult.length;i++){
    			MPLog.d(TAG, "MPDocumentQualDetectAlgorithm--------->doImageQualDetect  cResult:"+i+"   "+cResult[i]);
    			if(cResult[i]!=0){
    				if(cResult[i]==MPDocumentQualDetectResult.QUALITY_ERR_DPI)
    				{
    					resQual=1<<i;
    					break;
    				}else{
    					resQual=cResult[i];
    				}
    			}
    		}
    	}

    	return resQual;
    }



    private static native int Authority(String lisensePath, Object context);
    private static native long Init(String szModePathDir);
    private static native int ImageQualityCheckData(byte[] pbInputImage,int[] iWH_CameraID,long m_lContext,int[] iQualityScore,int iResNum);
    private static native long Uinit(long m_lContext);
    

}
