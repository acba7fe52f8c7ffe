package com.landevio.sdk.mpfacecapture;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.ArrayList;

/**
 * Wraps the native face capture library. setConfig has to run before engine initialisation,
 * because Create reads the settings array built there. Each detection reads back one flat double
 * array by position.
 */
public class MPFaceCaptureAlgorithm extends MPAbsAlgorithm {
    private static final String TAG = "MPFaceCaptureAlgorithm";

    private long mHandle;
    /**
     * These are floats because they go straight into the settings array. setConfig overwrites
     * these defaults.
     */
    private float MAX_FACE_NUM = 3;
    private float MIN_FACE_SIZE = 120;
    private float[] settings;
    private ArrayList<MPMultiFaceDetectResult.FaceInfo> mFaceInfos;

    /**
     * The library loads once for the class. If it cannot be loaded, UnsatisfiedLinkError is thrown
     * and none of the native methods below are usable.
     */
    static
    {
        System.loadLibrary("MPFaceCaptureJni");
    }

    /**
     * jni接口，授权
     *
     * @param lisensePath 授权文件存储路径
     * @param cls         上下文
     * @return 返回授权结果
     */
    private static native int Authority(String lisensePath, Object cls);

    /**
     * 做人脸检测算法的初始化
     *
     * @param modePath 检测器模型
     * @param setting  适配器的参数
     * @return 返回检测器索引
     */
    private static native long Create(String modePath, float[] setting);

    /**
     * jni接口，做人脸检测算法的释放
     *
     * @param ptr 检测器索引
     */
    private static native void Destroy(long ptr);

    /**
     * jni接口，处理视频帧
     *
     * @param arg0   适配器的索引
     * @param arg1   图像数据
     * @param arg2   图像的参数
     * @param idx    图像序列
     * @param output 图像输出
     * @return 视频处理的结果
     */
    private static native int Process(long arg0, byte[] arg1, float[] arg2, long idx, long output);


    /**
     * 获取算法产生的跟踪轨迹信息
     *
     * @param arg0  适配器的索引
     * @param index 跟踪轨迹的序号
     * @return 跟踪信息
     */
    private static native double[] GetTrackInfo(long arg0, int index);

    /**
     * 获取图像数据
     *
     * @param arg0  适配器索引
     * @param index 跟踪轨迹的序号
     *
     * @return 图像数据, 格式为二进制
     */
    private static native byte[] GetTrackData(long arg0, int index);

    @Override
    protected int authorityAlgorithm(String lisensePath, Context ctx) {
        // 0 means authorised. Any other code is logged and returned unchanged.
        int result = Authority(lisensePath, ctx);
        if (result != 0) {
            MPLog.e("Landevio", "MPFaceCaptureAlgorithm Authority failed, result = " + result + ", lisensePath = " + lisensePath);
        }
        return result;
    }

    @Override
    protected long initAlgorithmEngine(String modelPath) {
        // settings stays null until setConfig runs, so that call must come first.
        mHandle = Create(modelPath, settings);
        // A handle of zero or below counts as failure. It is logged but still returned to the
        // caller.
        if (0 >= mHandle) {
            MPLog.e("Landevio", "MPFaceCaptureAlgorithm initAlgorithmEngine , mHandle:" + mHandle + ", modelPath = " + modelPath);
        }
        mFaceInfos = new ArrayList<>();
        return mHandle;
    }

    @Override
    protected void releaseAlgorithmEngine(long handle) {
        // Frees the handle held in mHandle and resets it to 0.
        Destroy(mHandle);
        mHandle = 0;
    }

    public void setConfig(float faceMax, float minFaceSize) {
        MAX_FACE_NUM = faceMax;
        MIN_FACE_SIZE = minFaceSize;
        // Each call builds a fresh 24-slot array. The engine only receives it when Create runs
        // during initialisation.
        settings = new float[24];
        initConfSettings(settings);
    }

    /**
     * 这个函数主要是设配器的相关设置
     *
     * @param settings 配置适配器的基本参数信息
     */
    private void initConfSettings(float[] settings) {
        // The native side reads these by position, so the order and the count of 24 must not
        // change. Only slots 5 and 7 come from setConfig; all other slots are fixed.
        int ck = 0;
        settings[ck++] = 0;//type,0 IR
        settings[ck++] = 3;//The version of algorithm
        settings[ck++] = 0;//mode,0 common,1 mobile
        settings[ck++] = 1.1f;//scale step,range from 1~2
        settings[ck++] = 3;//min face neighbor num
        settings[ck++] = MIN_FACE_SIZE;//The min face size
        settings[ck++] = 0;//Only one face mode.1- only one face; 0- more faces
        settings[ck++] = MAX_FACE_NUM;//more faces mode, The max number of faces to be detected.
        settings[ck++] = 10f;//disappear confirm frame num, range from 5~30
        settings[ck++] = 1;//The IOU threshold, start recognize, only appear in the ALIVE_FILTER priority BBOX.
        settings[ck++] = 10;//min frame interval, range from 5~100
        settings[ck++] = 2;//missed for some frames, for multithread opt usage
        settings[ck++] = 2;//The Parallel number
        settings[ck++] = 5;//The target Disappear frame_num
        settings[ck++] = 20;//The target Missed consecutive_frame_num
        settings[ck++] = -1;//The custom tracker priority, 0:nothing first. 1:covered first. 2:disappeared first.
        settings[ck++] = 0.2f;//The estimate area ratio.
        settings[ck++] = 20;//multi_posture: if use block dist or other more kinds of distance
        settings[ck++] = -1;//multi_posture: different modes working in turn, like OVERLAP mode and EVASION mode
        settings[ck++] = 35;//overlap mode, The start y cord range
        settings[ck++] = 150;//overlap mode, The end y cord range.
        settings[ck++] = 50;//overlap mode, The start angle range
        settings[ck++] = 220;//overlap mode, The end angle range.
        settings[ck++] = 0.2f;//evasion, The do evasion threshold value.

    }

    /**
     * 进行多人脸检测的主要逻辑
     *
     * @param param 检测的图片信息
     * @return 多人脸检测算法最后的检测结果信息
     */
    public MPMultiFaceDetectResult doMultiFaceDetect(MPMultiFaceDetectParam param) {
        // mFaceInfos is null if detection runs before the engine was created.
        if (mFaceInfos == null) {
            mFaceInfos = new ArrayList<>();
        }
        // The same list is cleared and handed out on every call, so a previous result's faceInfos
        // is overwritten by the next detection.
        mFaceInfos.clear();
        MPMultiFaceDetectResult result = new MPMultiFaceDetectResult();
        // Eight values: size, type, rotation, then a crop box covering the whole frame. For
        // example, 640x480 gives crop 0,0,640,480.
        float[] imginfo = new float[8];
        {
            int cki = 0;
            imginfo[cki++] = param.width; // img width
            imginfo[cki++] = param.height;
            imginfo[cki++] = param.type;
            imginfo[cki++] = param.rot;
            imginfo[cki++] = 0;//crop_x
            imginfo[cki++] = 0;// crop_y
            imginfo[cki++] = param.width; // crop_w
            imginfo[cki++] = param.height;// crop_h
        }

        Process(mHandle, param.data, imginfo, param.idx_pic, 0);

        //获取人脸的跟踪信息
        double[] trackInfo = GetTrackInfo(mHandle, 0);
        byte[] trackData = GetTrackData(mHandle, 0);


        // Cursor into the flat trackInfo array. Every field must be consumed in order, even if it
        // is not kept, or the next track is read from the wrong offset. Example: a track with 2
        // trajectory points, nflag_out 1 and no side face takes 3 + 4 + 4 + 4 + 18 = 33 values.
        int idx_trackinfo = 0;

        //第1个元素记录跟踪到人数
        int number_track = (int) trackInfo[idx_trackinfo++];
        int idx_track = 0;

        //根据识别到的人脸的信息，做相关的参数设置
        if (number_track > 0) {
            // Per track: id, lost, length, then length x/y pairs, the rect (4), two flag/index
            // pairs, and one 18-value block for each flag that is set.
            for (idx_track = 0; idx_track < number_track; ++idx_track) {
                MPMultiFaceDetectResult.FaceInfo faceInfo = new MPMultiFaceDetectResult.FaceInfo();
                //记录每个人的ID
                int id = (int) trackInfo[idx_trackinfo++];

                //记录每个人的丢失帧数
                int lost = (int) trackInfo[idx_trackinfo++];

                //记录每个人的轨迹长度
                int length_traj = (int) trackInfo[idx_trackinfo++];
                int idx_traj = 0;
                // Each pair overwrites the previous one, so only the last trajectory point is
                // held. The loop advances the cursor by 2 * length_traj.
                int trajx = 0;
                int trajy = 0;

                //获取人脸的轨迹信息
                for (idx_traj = 0; idx_traj < length_traj; ++idx_traj) {
                    //获取x的坐标点
                    trajx = (int) trackInfo[idx_trackinfo++];
                    //获取Y的坐标点
                    trajy = (int) trackInfo[idx_trackinfo++];
                }

                //获取人脸矩形框的坐标信息
                int rectx = (int) trackInfo[idx_trackinfo++];
                int recty = (int) trackInfo[idx_trackinfo++];
                int rectw = (int) trackInfo[idx_trackinfo++];
                int recth = (int) trackInfo[idx_trackinfo++];

                //获得不同的检测框
                int nflag_out = (int) trackInfo[idx_trackinfo++];
                // The cast happens before the division, so this is integer division and truncates:
                // 7.0 gives 3.
                int index_out = (int) (trackInfo[idx_trackinfo++]) / 2;// point index of out face, in block number (/2)
                int nflag_out_mulpose = (int) trackInfo[idx_trackinfo++];
                int index_out_mulpose = (int) (trackInfo[idx_trackinfo++]) / 2;// point index of out face, in block number (/2)

                // offSetImg is always 0 here.
                int offset_img = 0;
                faceInfo.id = id;
                faceInfo.lost = lost;
                faceInfo.length = length_traj;
                faceInfo.left = rectx;
                faceInfo.top = recty;
                faceInfo.width = rectw;
                faceInfo.height = recth;
                faceInfo.outFlag = nflag_out;
                faceInfo.outIndex = index_out;
                faceInfo.outMulPoseFlag = nflag_out_mulpose;
                faceInfo.outMulPoseIndex = index_out_mulpose;
                faceInfo.offSetImg = offset_img;

                //根据人脸的输出标记读取信息，2为最好的人脸，1为好的人脸
                if (nflag_out == 2) {
                    //best
                    int best_width = (int) trackInfo[idx_trackinfo++]; // img_w,h,c
                    // nflag_out 2 consumes 36 values, two 18-value blocks, and copies none of them
                    // into faceInfo.
                    int best_height = (int) trackInfo[idx_trackinfo++];
                    int best_channels = (int) trackInfo[idx_trackinfo++];

                    int best_rect_x = (int) trackInfo[idx_trackinfo++];
                    int best_rect_y = (int) trackInfo[idx_trackinfo++];
                    int best_rect_w = (int) trackInfo[idx_trackinfo++];
                    int best_rect_h = (int) trackInfo[idx_trackinfo++];

                    int best_effectcount = (int) trackInfo[idx_trackinfo++];
                    int best_reserved0 = (int) trackInfo[idx_trackinfo++];
                    float best_reserved1 = (float) trackInfo[idx_trackinfo++];

                    float best_yaw = (float) trackInfo[idx_trackinfo++];
                    float best_roll = (float) trackInfo[idx_trackinfo++];
                    float best_pitch = (float) trackInfo[idx_trackinfo++];

                    int best_reserved2 = (int) trackInfo[idx_trackinfo++];
                    int best_intensity = (int) trackInfo[idx_trackinfo++];
                    float best_definition = (float) trackInfo[idx_trackinfo++];
                    int best_rate = (int) trackInfo[idx_trackinfo++];
                    int best_reserved3 = (int) trackInfo[idx_trackinfo++];

                    // second block with the same layout
                    int best_ext_int0 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int1 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int2 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int3 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int4 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int5 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int6 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int7 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int8 = (int) trackInfo[idx_trackinfo++];

                    float best_ext_float0 = (float) trackInfo[idx_trackinfo++];
                    float best_ext_float1 = (float) trackInfo[idx_trackinfo++];
                    float best_ext_float2 = (float) trackInfo[idx_trackinfo++];
                    float best_ext_float3 = (float) trackInfo[idx_trackinfo++];

                    int best_ext_int9 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int10 = (int) trackInfo[idx_trackinfo++];
                    float best_ext_float4 = (float) trackInfo[idx_trackinfo++];
                    int best_ext_int11 = (int) trackInfo[idx_trackinfo++];
                    int best_ext_int12 = (int) trackInfo[idx_trackinfo++];
                } else if (nflag_out == 1)//加入好的人脸的信息
                {
                    //good
                    int good_width = (int) trackInfo[idx_trackinfo++]; // img_w,h,c
                    int good_height = (int) trackInfo[idx_trackinfo++];
                    int good_channels = (int) trackInfo[idx_trackinfo++];
                    // Only the good block fills the bestImg fields and the pose and quality
                    // values. For nflag_out 2 they keep their defaults.
                    faceInfo.bestImgWidth = good_width;
                    faceInfo.bestImgHeight = good_height;
                    faceInfo.bestImgChannels = good_channels;

                    int good_rect_x = (int) trackInfo[idx_trackinfo++];
                    int good_rect_y = (int) trackInfo[idx_trackinfo++];
                    int good_rect_w = (int) trackInfo[idx_trackinfo++];
                    int good_rect_h = (int) trackInfo[idx_trackinfo++];

                    int good_effectcount = (int) trackInfo[idx_trackinfo++];
                    int good_reserved0 = (int) trackInfo[idx_trackinfo++];
                    float good_reserved1 = (float) trackInfo[idx_trackinfo++];

                    float good_yaw = (float) trackInfo[idx_trackinfo++];
                    float good_roll = (float) trackInfo[idx_trackinfo++];
                    float good_pitch = (float) trackInfo[idx_trackinfo++];

                    int good_reserved2 = (int) trackInfo[idx_trackinfo++];
                    int good_intensity = (int) trackInfo[idx_trackinfo++];
                    float good_definition = (float) trackInfo[idx_trackinfo++];
                    int good_rate = (int) trackInfo[idx_trackinfo++];
                    int good_reserved3 = (int) trackInfo[idx_trackinfo++];
                    faceInfo.yaw = good_yaw;
                    faceInfo.roll = good_roll;
                    faceInfo.pitch = good_pitch;
                    faceInfo.intensity = good_intensity;
                    faceInfo.definition = good_definition;
                }


                //如果存在侧脸，读取侧脸的参数，具体参数详见底层
                if (nflag_out_mulpose == 1) {
                    //best mulpose
                    int mulpose_width = (int) trackInfo[idx_trackinfo++]; // img_w,h,c
                    // The side-face block has the same 18-value layout. It is read to keep the
                    // cursor aligned.
                    int mulpose_height = (int) trackInfo[idx_trackinfo++];
                    int mulpose_channels = (int) trackInfo[idx_trackinfo++];

                    int mulpose_rect_x = (int) trackInfo[idx_trackinfo++];
                    int mulpose_rect_y = (int) trackInfo[idx_trackinfo++];
                    int mulpose_rect_w = (int) trackInfo[idx_trackinfo++];
                    int mulpose_rect_h = (int) trackInfo[idx_trackinfo++];

                    int mulpose_effectcount = (int) trackInfo[idx_trackinfo++];
                    int mulpose_reserved0 = (int) trackInfo[idx_trackinfo++];
                    float mulpose_reserved1 = (float) trackInfo[idx_trackinfo++];

                    float mulpose_yaw = (float) trackInfo[idx_trackinfo++];
                    float mulpose_roll = (float) trackInfo[idx_trackinfo++];
                    float mulpose_pitch = (float) trackInfo[idx_trackinfo++];

                    int mulpose_reserved2 = (int) trackInfo[idx_trackinfo++];
                    int mulpose_intensity = (int) trackInfo[idx_trackinfo++];
                    float mulpose_definition = (float) trackInfo[idx_trackinfo++];
                    int mulpose_rate = (int) trackInfo[idx_trackinfo++];
                    int mulpose_reserved3 = (int) trackInfo[idx_trackinfo++];
                }
                mFaceInfos.add(faceInfo);
            }
            result.faceNum = number_track;
            // The raw arrays are returned as well, including blocks that were not copied into
            // faceInfos.
            result.trackInfo = trackInfo;
            result.trackData = trackData;
            result.faceInfos = mFaceInfos;
        }
        // When number_track is 0 or less, every result field keeps its default value.
        return result;
    }
}
