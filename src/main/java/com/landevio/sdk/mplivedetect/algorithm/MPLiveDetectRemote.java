/*
 * Sends face images to a liveness server over HTTP and turns the XML reply into a detection
 * result. doLiveDetect checks the input and reads the address saved under serverIpPort. It builds
 * a multipart request from a text part made by generateTextContent and file parts made by
 * generateAttachedFileList, then passes the reply text to parseLiveResult. The HTTP config is
 * built once in the constructor and shared by every request. Its boundary is also written into the
 * body by generateTextContent.
 */
package com.landevio.sdk.mplivedetect.algorithm;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.net.MPHttpClient;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mplivedetect.MPLiveDetectParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Silent liveness judged by the liveness server: posts the images of param.imageList as
 * ImageFile1..N with a running number and reads the XML &lt;result&gt; (2 live, 1 not live) into
 * remoteResult with liveResult 8. The server is the SDK setting serverIpPort ("ip:port"); with no
 * setting or no reply the status is -4.
 */
public class MPLiveDetectRemote implements ILiveDetect
{
	private static final String TAG = "MPLiveDetectRemote";
	private static final String SERVER_KEY = "serverIpPort";
	private static final String LIVE_DETECT_API = "/LivenessDetection/LivenessDetectByImages.do";
	private MPAlgorithmInitParam mInitParam;
	private MPHttpConfig mHttpConfig;

	public MPLiveDetectRemote(MPAlgorithmInitParam initParam)
	{
		mInitParam = initParam;
		// Every request from this instance uses this one config, and generateTextContent writes
		// the same boundary string into the body, so the two must change together.
		mHttpConfig = new MPHttpConfig();
		mHttpConfig.timeOut = 30000;
		mHttpConfig.cacheSize = 1024;
		mHttpConfig.keepAlive = true;
		mHttpConfig.parseType = 1;
		mHttpConfig.contentType = "multipart/form-data";
		mHttpConfig.retryTimes = 1;
		mHttpConfig.boundary = "-----------------------------8d47295fec4ee0a";
	}

	@Override
	public int initLiveDetect()
	{
		// Nothing runs on the device.
		return 0;
	}

	@Override
	public MPLiveDetectResult doLiveDetect(MPLiveDetectParam param)
	{
		MPLiveDetectResult result = new MPLiveDetectResult();
		// An empty image list fails with -3 before the server setting is read, so no request is
		// made.
		if (param == null || param.imageList == null || param.imageList.size() == 0)
		{
			MPLog.e("Landevio", "MPLiveDetectRemote executeAlgorithm code=-3, imageList is empty");
			result.status = -3;
			return result;
		}
		String server = MPUtils.readKey(mInitParam.context, SERVER_KEY);
		MPNetParseResult netResult = null;
		// With no saved address no client is created and netResult stays null, so a missing
		// setting and a failed exchange both end in status -4.
		if (!TextUtils.isEmpty(server))
		{
			MPHttpClient client = new MPHttpClient(mHttpConfig);
			client.setupConnection("http://" + server + LIVE_DETECT_API, null);
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("content_data", generateTextContent());
			request.put("file_list", generateAttachedFileList(param));
			netResult = client.sendRequest(request);
			// The connection is closed right after its single request, and a new client is built
			// on each call.
			client.closeConnection();
		}
		if (netResult == null)
		{
			MPLog.e("Landevio", "MPLiveDetectRemote executeAlgorithm code=-4, no response from " + server);
			result.status = -4;
			return result;
		}
		// Status and liveResult are set whenever any reply came back, even if parseLiveResult then
		// yields -1 for a reply with no numeric result element.
		result.status = 3;
		result.liveResult = 8;
		result.remoteResult = parseLiveResult(netResult.getContentText());
		return result;
	}

	@Override
	public int releaseLiveDetect()
	{
		return 0;
	}

	private String generateTextContent()
	{
		// The running number only has to be unique per request.
		String runningNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return "\r\n--" + mHttpConfig.boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"runningNo\"\r\n\r\n" + runningNo;
	}

	private ArrayList<MPFile> generateAttachedFileList(MPLiveDetectParam param)
	{
		ArrayList<MPFile> fileList = new ArrayList<MPFile>();
		for (int i = 0; i < param.imageList.size(); i++)
		{
			// Parts are numbered from 1 in list order: three images become ImageFile1, ImageFile2
			// and ImageFile3.
			fileList.add(new MPFile(param.imageList.get(i), "ImageFile" + (i + 1)));
		}
		return fileList;
	}

	/** The text of the first &lt;result&gt; element, or -1. */
	private int parseLiveResult(String xml)
	{
		if (TextUtils.isEmpty(xml))
		{
			return -1;
		}
		try
		{
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(new StringReader(xml));
			boolean isResult = false;
			for (int evt = xpp.getEventType(); evt != XmlPullParser.END_DOCUMENT; evt = xpp.next())
			{
				if (evt == XmlPullParser.START_TAG)
				{
					// isResult is set anew at every start tag, so only text directly after an
					// opening result tag counts; in <r><result> 2 </result></r> the trimmed text 2
					// is returned, and whitespace-only text is skipped.
					isResult = "result".equals(xpp.getName());
				}
				else if (evt == XmlPullParser.TEXT && isResult && !TextUtils.isEmpty(xpp.getText().trim()))
				{
					// Non-numeric text throws NumberFormatException, which the catch below turns
					// into -1, the same as a malformed document.
					return Integer.parseInt(xpp.getText().trim());
				}
			}
		}
		catch (Exception e)
		{
			MPLog.e(TAG, "parseLiveResult->" + e);
		}
		return -1;
	}
}
