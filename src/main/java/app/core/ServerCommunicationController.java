/*
 * Fetches the app's remote content over HTTP and stores it in static fields of Assets: news
 * entries, a tutorial video, a video panel, a product panel, three pictures and three app links,
 * plus a promo chosen locally. Each loader reads the whole response into one string, splits it on
 * a fixed separator, downloads any linked image and refills a GhostSlot between setUpdating(true)
 * and setUpdating(false). loadContent runs the loaders in sequence, and start() repeats that on a
 * background thread every minute until stop(). Every request URL passes through address(), so
 * setting serverAddress sends all of them to another host.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import app.android.BitmapImage;
import app.android.GameActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

import java.net.HttpURLConnection;

import framework.GameGraphics.PixelFormat;
import game.Assets;
import game.GhostSlot;
import game.LogEntry;

public class ServerCommunicationController {
	private String tag = "ServerCommunicationController";
	private GameActivity context;
	/**
	 * Written by the network methods to tell whether their last request succeeded; all of them
	 * share this one flag, so it holds the result of whichever ran last, and it starts as true.
	 */
	public boolean lastRequestOk = true;

	/**
	 * Where the app's requests go: null for the addresses written in the code, or a base such as
	 * "http://127.0.0.1:8080" that takes the place of their scheme and host.
	 */
	public static String serverAddress = null;
	/** Reloads the content every minute while the poll runs. */
	private static final long POLL_INTERVAL_MS = 60000;
	/**
	 * The current poll thread, or null when none runs; it is only read and replaced inside the
	 * synchronized start and stop.
	 */
	private Thread poller;

	public ServerCommunicationController(GameActivity context) {
		this.context = context;
	}

	static URL address(String url) throws MalformedURLException {
		if (serverAddress == null) {
			return new URL(url);
		}
		return new URL(serverAddress + new URL(url).getFile());
	}

	/** Loads all of the server's content, one request after another. */
	public void loadContent() {
		// Return values are ignored; loadTutorialVideo runs last and sets lastRequestOk on every
		// path, so afterwards that flag reflects only the tutorial request.
		loadNews();
		loadGhostVideo();
		loadAffiliateProduct();
		loadGhostPictures();
		setRandomPromo();
		loadGhostApps();
		loadTutorialVideo();
	}

	/**
	 * Starts the website poll, which loads the content again every minute until stop() is called;
	 * with loadNow, the first load runs at once.
	 */
	public synchronized void start(final boolean loadNow) {
		// Stopping first means a second start replaces the old poll instead of running two; stop
		// does not wait for the old thread, so a load it has already begun still runs to its end.
		stop();
		poller = new Thread("Website Poll Thread") {
			@Override
			public void run() {
				try {
					// Without loadNow the first load happens only after one full interval.
					if (!loadNow) {
						Thread.sleep(POLL_INTERVAL_MS);
					}
					// The interrupt flag is checked only between loads; an interrupt during a
					// sleep ends the thread through InterruptedException, caught just below.
					while (!isInterrupted()) {
						loadContent();
						Thread.sleep(POLL_INTERVAL_MS);
					}
				} catch (InterruptedException e) {
					// Stopped.
				}
			}
		};
		poller.start();
	}

	public synchronized void stop() {
		if (poller != null) {
			poller.interrupt();
			// A Thread cannot be started twice, so the reference is dropped and start always
			// builds a new one.
			poller = null;
		}
	}
	
	/**
	 * Shared between the caller of verifyPurchase and its worker thread: set before the worker
	 * starts and cleared by the worker on both success and failure, which is what ends the
	 * caller's wait.
	 */
	private static boolean verifying = true;
	/**
	 * Accumulates the verify response body; reset at the start of each verification so an earlier
	 * answer is never read.
	 */
	private static String verifyResponse = "";
	/**
	 * Posts two strings taken from the purchase to the verify endpoint on a worker thread and
	 * blocks the calling thread until that request finishes, returning true only when the whole
	 * response body equals "1", ignoring case.
	 */
	public static boolean verifyPurchase(Purchase purchase) {
		verifying = true;
		verifyResponse = "";
		final String signeddata = purchase.d();
		final String signature = purchase.i();

		a_2 info = purchase.a();
		info.a();
		info.b();
		purchase.b();
		purchase.c();
		purchase.j();
		purchase.h();
		purchase.e();
		purchase.g();
		purchase.f();
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					URL u = address("https://www.appserver.example/verifysubscription.php");
			        HttpURLConnection huc = (HttpURLConnection) u.openConnection();
			        // A POST with 20 s connect and read timeouts; these limits are what bound the
			        // caller's wait below, since the wait loop has no limit of its own.
			        huc.setRequestMethod("POST");
			        huc.setConnectTimeout(20000);
			        huc.setReadTimeout(20000);
			        huc.setDoInput(true);
			        huc.setDoOutput(true);
			        
			        // Builds a form body such as "signeddata=...&signature=..." with both values
			        // percent-encoded by Uri.Builder, then written to the request as UTF-8.
			        Uri.Builder builder = new Uri.Builder()
							.appendQueryParameter("signeddata", signeddata)
							.appendQueryParameter("signature", signature);
					
					String query = builder.build().getEncodedQuery();
					OutputStream os = huc.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
		
					// Lines are joined without separators, so a body "1" followed by a newline
					// still compares as "1", while lines "1" and "0" become "10" and fail.
					BufferedReader in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
		            String inputLine;
		            while ((inputLine = in.readLine()) != null) {
		            	verifyResponse += inputLine;
		            }
		            // Cleared only after the full body is read; on an exception it is cleared in
		            // the catch instead, and verifyResponse keeps whatever was read before the
		            // failure, which is usually empty and so yields false.
		            verifying = false;
				} catch(Exception e) {
					verifying = false;
				}
			}
		}, "Verify Signature Thread");
		thread.start();
		
		// Polls the shared flag every 100 ms; an interrupt is only printed and the waiting goes
		// on.
		while(verifying) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(verifyResponse.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	public void doNothing(String packageName, String productId, String lastOrderId, String purchaseToken, String signature2) {
		
	}
	
	/**
	 * Reads a video id from the server, with the body's lines joined, and downloads its thumbnail;
	 * any exception instead installs a fixed id and the bundled thumbnail image loaded as RGB565.
	 */
	public boolean loadTutorialVideo() {
		try {
			 URL u = address("https://www.appserver.example/getsgk1tutorialvideolink.php");
			 BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));
	         String inputLine; String response = "";
	         while ((inputLine = in.readLine()) != null) {
	        	 response += inputLine;
	         }
	         in.close();
	         
	         // A body of zero or one characters leaves the current video id and thumbnail as they
	         // are, yet still counts as a successful request.
	         if(response.length() > 1) {
		         Assets.videoId = response;
		         Assets.videoThumbnail = SettingsStore.downloadBitmap(address("https://img.youtube.com/vi/" + Assets.videoId + "/0.jpg").toString());
	         }
	         lastRequestOk = true;
		} catch(Exception e) {
			lastRequestOk = false;
			Assets.videoId = "BtcBcEX6q8A";
			Assets.videoThumbnail = this.context.getGraphics().loadImage("youtubevideothumbnail.jpg", PixelFormat.RGB565).getBitmap();
		}
		return lastRequestOk;
	}
	
	/**
	 * Expects six fields separated by the literal "*@*@*"; the product title, the image at the
	 * fifth field and the sixth field (stored as the link) fill panel3Image.
	 */
	public boolean loadAffiliateProduct() {
		boolean retry = true;
		boolean ok = false;
		// Every path through the body either clears retry or breaks, so each call makes a single
		// request.
		while(retry) {
			try {
		        String response = ""; 
		        URL u = address("https://www.appserver.example/websitecontroller/evprecorder_getaffiliateproduct.php");
		        BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));
		        String inputLine;
		        while ((inputLine = in.readLine()) != null) {
		        	response += inputLine;
		        }
		        in.close();
		        // An "ERROR" body ends the loop, and the method returns false.
		        if(!response.equalsIgnoreCase("ERROR")) { //Ok.
		        	// Pattern.quote is needed because "*" is a regex quantifier; String.split also
		        	// drops trailing empty strings, so fewer than six non-empty trailing fields
		        	// make tokens[5] throw, which the outer catch turns into false.
		        	String[] tokens = response.split(java.util.regex.Pattern.quote("*@*@*"));
		        	 
		        	String id = tokens[0];
		        	String productTitle = tokens[1];
		        	String storeUrl = tokens[2];
		        	String title = tokens[3];
		        	String imageUrl = tokens[4];
		        	String description = tokens[5];		        	
		        	
		        	// Success is recorded before the image download, so a failed image only gets
		        	// logged by the inner catch and the call still returns true.
		        	retry = false;
		        	ok = true;
		        	try {
		        		URL imageurl = new URL(imageUrl);
		        		Bitmap image = SettingsStore.downloadBitmap(imageurl.toString());
		        		
		            	PixelFormat pixelFormat = null;
		        		// Maps the downloaded bitmap's config to the matching PixelFormat: RGB_565
		        		// to RGB565, ARGB_4444 to ARGB4444, and any other config, such as
		        		// ARGB_8888, to ARGB8888.
		        		if(image.getConfig() == Bitmap.Config.RGB_565) {
		            		pixelFormat = PixelFormat.RGB565;
		            	} else if(image.getConfig() == Bitmap.Config.ARGB_4444) {
		            		pixelFormat = PixelFormat.ARGB4444;
		            	} else {
		            		pixelFormat = PixelFormat.ARGB8888;
		            	}
		        		
		        		//Now take that image and remember it!
		            	if(Assets.panel3Image == null) {
		            		// The slot is created on first use and reused afterwards, so later
		            		// loads refill the same object.
		            		Assets.panel3Image = new GhostSlot();
		            	}
		            	// The refill is bracketed by setUpdating so the slot is marked as updating
		            	// while it is cleared and given its new image, title and link.
		            	Assets.panel3Image.setUpdating(true);
		            	Assets.panel3Image.clear();
		            	Assets.panel3Image.setImage(new BitmapImage(image, pixelFormat));
		            	Assets.panel3Image.setTitle(productTitle);
		            	Assets.panel3Image.setLink(description);
		            	Assets.panel3Image.setUpdating(false);
		        	} catch(Exception e) {
		        		Log.e("Error", e.getMessage());
		        		e.printStackTrace();
		        	}
		        } else {
		        	retry = false;
		        }
			} catch(Exception e) {
				e.printStackTrace();
				// An outer failure leaves panel3Image untouched and reports false.
				lastRequestOk = false;
				ok = false;
				break;
			}
		}
		// On an "ERROR" body neither branch touches lastRequestOk, so the flag keeps its previous
		// value while the method returns false.
		if(ok) {
			lastRequestOk = true;
		}
		return ok;
	}
	
	/**
	 * Shows one of two fixed promos in panel5Image, picked at random on each call with equal odds,
	 * and always returns true.
	 */
	public boolean setRandomPromo() {
		if(Assets.panel5Image == null) {
			Assets.panel5Image = new GhostSlot();
		}
		
		Random random = new Random(); 
		// nextInt(2) yields 0 or 1; 1 selects the SLS promo and 0 the Spirit Speech one.
		int choice = random.nextInt(2);
		
		Assets.panel5Image.setUpdating(true);
		if(choice == 1) {
			Assets.panel5Image.setImage(Assets.slsPromoImage);
			Assets.panel5Image.setTitle("SG SLS");
			Assets.panel5Image.setLink("https://play.google.com/store/apps/details?id=com.example.sls");
		} else {
			Assets.panel5Image.setImage(Assets.spiritSpeechPromoImage);
			Assets.panel5Image.setTitle("Spirit Speech");
			Assets.panel5Image.setLink("https://play.google.com/store/apps/details?id=com.example.spiritspeech");
		}
		Assets.panel5Image.setUpdating(false);
		
		return true;
	}
	
	/**
	 * Expects twelve fields in three groups of four (id, title, image URL, description) and fills
	 * panel4Image, ghostPicture2 and ghostPicture3 in that order, each with its image scaled to
	 * 400 x 300.
	 */
	public boolean loadGhostPictures() {
		try {
			String response = ""; Bitmap bmp = null; PixelFormat pixelFormat = null;
			//(Pic ID, Pic Title, Picture URL, Descripton, Repeat)
        	URL url = address("https://www.appserver.example/websitecontroller/evprecorder_getghostpictures.php");
			InputStream in = url.openStream();
			InputStreamReader inr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(inr);
			String line; 
			while ((line = br.readLine()) != null) {
				response += line;
			}
			br.close();
			
			// Token reads sit outside the per-image try blocks, so a short body updates the slots
			// in order until a group is missing: with eight tokens, panel4Image and ghostPicture2
			// are refilled, then tokens[8] throws and the method returns false.
			String[] tokens = response.split(java.util.regex.Pattern.quote("*@*@*"));
        	
        	//First Image.
        	String imageId0 = tokens[0];
        	String imageTitle0 = tokens[1];
        	String imageUrl0 = tokens[2];
        	String imageDescription0 = tokens[3];
        	try {
				url = new URL(imageUrl0);
				// If the download throws or returns null, getConfig or an earlier step fails and
				// the inner catch logs the id, title and URL; the slot keeps its old content
				// unless clear() had already run.
				bmp = SettingsStore.downloadBitmap(url.toString());
				
				if(bmp.getConfig() == Bitmap.Config.RGB_565) {
            		pixelFormat = PixelFormat.RGB565;
            	} else if(bmp.getConfig() == Bitmap.Config.ARGB_4444) {
            		pixelFormat = PixelFormat.ARGB4444;
            	} else {
            		pixelFormat = PixelFormat.ARGB8888;
            	}
        		
        		//Now take that image and remember it!
            	if(Assets.panel4Image == null) {
            		Assets.panel4Image = new GhostSlot();
            	}
            	Assets.panel4Image.setUpdating(true);
            	Assets.panel4Image.clear();
            	// The slot receives a copy of the resized bitmap, so both the resized bitmap and
            	// the original download can be recycled right after without touching the image on
            	// display.
            	Bitmap resizedbitmap = this.context.getGraphics().resizeBitmap(bmp, 400, 300); 
            	Assets.panel4Image.setImage(new BitmapImage(resizedbitmap.copy(resizedbitmap.getConfig(), resizedbitmap.isMutable()), pixelFormat));
            	resizedbitmap.recycle(); resizedbitmap = null;
            	Assets.panel4Image.setTitle(imageTitle0);
            	Assets.panel4Image.setLink(imageDescription0);
            	Assets.panel4Image.setUpdating(false);
        	} catch(Exception e) {
        		Log.e("Error", "Image ID: " + imageId0 + ", title: " + imageTitle0 + ", Image URL: " + imageUrl0);
        		Log.e("Error", e.getMessage());
        		e.printStackTrace();
        	}
        	// bmp is reset to null so that, if the next download throws before assigning, this
        	// same bitmap is not recycled a second time.
        	if(bmp != null) bmp.recycle(); bmp = null;
        	
        	//Second Image.
        	String imageId1 = tokens[4];
        	String imageTitle1 = tokens[5];
        	String imageUrl1 = tokens[6];
        	String imageDescription1 = tokens[7];
        	try {
				url = new URL(imageUrl1);
				bmp = SettingsStore.downloadBitmap(url.toString());
				
				if(bmp.getConfig() == Bitmap.Config.RGB_565) {
            		pixelFormat = PixelFormat.RGB565;
            	} else if(bmp.getConfig() == Bitmap.Config.ARGB_4444) {
            		pixelFormat = PixelFormat.ARGB4444;
            	} else {
            		pixelFormat = PixelFormat.ARGB8888;
            	}
        		
        		//Now take that image and remember it!
            	if(Assets.ghostPicture2 == null) {
            		Assets.ghostPicture2 = new GhostSlot();
            	}
            	Assets.ghostPicture2.setUpdating(true);
            	Assets.ghostPicture2.clear();
            	Bitmap resizedbitmap = this.context.getGraphics().resizeBitmap(bmp, 400, 300); 
            	Assets.ghostPicture2.setImage(new BitmapImage(resizedbitmap.copy(resizedbitmap.getConfig(), resizedbitmap.isMutable()), pixelFormat));
            	resizedbitmap.recycle(); resizedbitmap = null;
            	Assets.ghostPicture2.setTitle(imageTitle1);
            	Assets.ghostPicture2.setLink(imageDescription1);
            	Assets.ghostPicture2.setUpdating(false);
        	} catch(Exception e) {
        		Log.e("Error", "Image ID: " + imageId1 + ", title: " + imageTitle1 + ", Image URL: " + imageUrl1);
        		Log.e("Error", e.getMessage());
        		e.printStackTrace();
        	}
        	if(bmp != null) bmp.recycle(); bmp = null;
        	
        	//Third Image.
        	String imageId2 = tokens[8];
        	String imageTitle2 = tokens[9];
        	String imageUrl2 = tokens[10];
        	String imageDescription2 = tokens[11];
        	try {
				url = new URL(imageUrl2);
				bmp = SettingsStore.downloadBitmap(url.toString());
				
				if(bmp.getConfig() == Bitmap.Config.RGB_565) {
            		pixelFormat = PixelFormat.RGB565;
            	} else if(bmp.getConfig() == Bitmap.Config.ARGB_4444) {
            		pixelFormat = PixelFormat.ARGB4444;
            	} else {
            		pixelFormat = PixelFormat.ARGB8888;
            	}
        		
        		//Now take that image and remember it!
            	if(Assets.ghostPicture3 == null) {
            		Assets.ghostPicture3 = new GhostSlot();
            	}
            	Assets.ghostPicture3.setUpdating(true);
            	Assets.ghostPicture3.clear();
            	Bitmap resizedbitmap = this.context.getGraphics().resizeBitmap(bmp, 400, 300); 
            	Assets.ghostPicture3.setImage(new BitmapImage(resizedbitmap.copy(resizedbitmap.getConfig(), resizedbitmap.isMutable()), pixelFormat));
            	resizedbitmap.recycle(); resizedbitmap = null;
            	Assets.ghostPicture3.setTitle(imageTitle2);
            	Assets.ghostPicture3.setLink(imageDescription2);
            	Assets.ghostPicture3.setUpdating(false);
        	} catch(Exception e) {
        		Log.e("Error", "Image ID: " + imageId2 + ", title: " + imageTitle2 + ", Image URL: " + imageUrl2);
        		Log.e("Error", e.getMessage());
        		e.printStackTrace();
        	}
        	if(bmp != null) bmp.recycle(); bmp = null;
        	
        	// Reached even when individual images fail, since those failures are caught per image;
        	// only a failed request or a short body makes the call return false.
        	lastRequestOk = true;
		} catch(Exception e) {
			e.printStackTrace();
			lastRequestOk = false;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Expects four fields separated by "*@*@*" (id, title, image URL, description) and fills
	 * panel2Image with the downloaded thumbnail, stored without scaling or copying.
	 */
	public boolean loadGhostVideo() {
		boolean retry = true;
		boolean ok = false;
		while(retry) {
			try {
		        String response = ""; 
		        URL u = address("https://www.appserver.example/websitecontroller/evprecorder_getghostvideo.php");
		        BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));
		        String inputLine;
		        while ((inputLine = in.readLine()) != null) {
		        	response += inputLine;
		        }
		        in.close();
		        
		        	// Unlike the product loader there is no "ERROR" check: a body without the
		        	// separator gives one token, tokens[1] throws and the method returns false.
		        	String[] tokens = response.split(java.util.regex.Pattern.quote("*@*@*"));
		        	
		        	String id = tokens[0];
		        	String videoTitle = tokens[1];
		        	String imageUrl = tokens[2];
		        	String description = tokens[3];		        	
		        	
		        	retry = false;
		        	// Set before the thumbnail download, so a failed image is only logged and the
		        	// call still reports success.
		        	ok = true;
		        	try {
		        		URL imageurl = new URL(imageUrl);
		        		Bitmap thumbnail = SettingsStore.downloadBitmap(imageurl.toString());
		        		
		            	PixelFormat pixelFormat = null;
		        		if(thumbnail.getConfig() == Bitmap.Config.RGB_565) {
		            		pixelFormat = PixelFormat.RGB565;
		            	} else if(thumbnail.getConfig() == Bitmap.Config.ARGB_4444) {
		            		pixelFormat = PixelFormat.ARGB4444;
		            	} else {
		            		pixelFormat = PixelFormat.ARGB8888;
		            	}
		        		
		        		//Now take that image and remember it!
		            	if(Assets.panel2Image == null) {
		            		Assets.panel2Image = new GhostSlot();
		            	}
		        		Assets.panel2Image.setUpdating(true);
		        		Assets.panel2Image.clear();
		        		Assets.panel2Image.setImage(new BitmapImage(thumbnail, pixelFormat));
		        		Assets.panel2Image.setTitle(videoTitle);
		        		Assets.panel2Image.setLink(description);
		        		Assets.panel2Image.setUpdating(false);
		        	} catch(Exception e) {
		        		Log.e("Error", e.getMessage());
		        		e.printStackTrace();
		        	}
		        
			} catch(Exception e) {
				e.printStackTrace();
				lastRequestOk = false;
				ok = false;
				break;
			}
		}
		if(ok) {
			lastRequestOk = true;
		}
		return ok;
	}
	
	/**
	 * Parses news entries of four fields each (id, clicks, URL, description) into a new list and
	 * publishes it to Assets.logEntries only after every entry has parsed, so any failure leaves
	 * the previous list in place.
	 */
	public boolean loadNews() {
		try {
	        ArrayList<LogEntry> list = new ArrayList<LogEntry>();
			
	        String response = ""; 
			URL u = address("https://www.appserver.example/websitecontroller/sgk1_getnews.php");
			BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				response += inputLine;
			}
			in.close();
	
			// StringTokenizer treats each character of the delimiter string as a delimiter and
			// skips runs of them, so "$$$" splits on any run of '$' and "**" on any run of '*';
			// "7**3**u**d$$$8**0**v**e" yields two entries.
			StringTokenizer tok = new StringTokenizer(response,"$$$");
			while (tok.hasMoreTokens()) {   
				String x = tok.nextToken();
				StringTokenizer tok2 = new StringTokenizer(x,"**");
				// An entry with fewer than four fields makes nextToken throw
				// NoSuchElementException, caught below; an empty body yields an empty list and
				// true.
				String id = tok2.nextToken();
				String nclicks = tok2.nextToken();
				String myurl = tok2.nextToken();
				String mydesc = tok2.nextToken();
	
				LogEntry entry = new LogEntry();
				entry.setId(id);
				entry.setClicks(nclicks);
				entry.setUrl(myurl);
				entry.setDescription(mydesc);
				list.add(entry);
			}
			
			Assets.logEntries = list;
			lastRequestOk = true;
			return true;
		} catch (Exception ex) {
			lastRequestOk = false;
			return false;
		}
	}
	
	/**
	 * Same twelve-field, three-group format as loadGhostPictures, filling firstLink, secondLink
	 * and thirdLink with images scaled to 400 x 300; a short body refills the earlier slots before
	 * returning false.
	 */
	public boolean loadGhostApps() {
		try {
			String response = ""; PixelFormat pixelFormat = null;
			Bitmap bmp = null;
			URL url = address("https://www.appserver.example/websitecontroller/evprecorder_getghostapps.php");
			InputStream in = url.openStream();
			InputStreamReader inr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(inr);
			String line; 
			while ((line = br.readLine()) != null) {
				response += line;
			}
			br.close();
			
			String[] tokens = response.split(java.util.regex.Pattern.quote("*@*@*"));
        	
        	//First Image.
        	String imageId0 = tokens[0];
        	String imageTitle0 = tokens[1];
        	String imageUrl0 = tokens[2];
        	String imageDescription0 = tokens[3];
        	try {
				url = new URL(imageUrl0);
				bmp = SettingsStore.downloadBitmap(url.toString());
				
				if(bmp.getConfig() == Bitmap.Config.RGB_565) {
            		pixelFormat = PixelFormat.RGB565;
            	} else if(bmp.getConfig() == Bitmap.Config.ARGB_4444) {
            		pixelFormat = PixelFormat.ARGB4444;
            	} else {
            		pixelFormat = PixelFormat.ARGB8888;
            	}
        		
        		//Now take that image and remember it!
            	if(Assets.firstLink == null) {
            		Assets.firstLink = new GhostSlot();
            	}
            	Assets.firstLink.setUpdating(true);
            	Assets.firstLink.clear();
            	Bitmap resizedbitmap = context.getGraphics().resizeBitmap(bmp, 400, 300); 
            	Assets.firstLink.setImage(new BitmapImage(resizedbitmap.copy(resizedbitmap.getConfig(), resizedbitmap.isMutable()), pixelFormat));
            	resizedbitmap.recycle(); resizedbitmap = null;
            	Assets.firstLink.setTitle(imageTitle0);
            	Assets.firstLink.setLink(imageDescription0);
            	Assets.firstLink.setUpdating(false);
        	} catch(Exception e) {
        		Log.e("Error", "Image ID: " + imageId0 + ", title: " + imageTitle0 + ", Image URL: " + imageUrl0);
        		Log.e("Error", e.getMessage());
        		e.printStackTrace();
        	}
        	// Resetting bmp keeps a download that throws in the next block from recycling this
        	// bitmap again.
        	if(bmp != null) bmp.recycle(); bmp = null;
        	
        	//Second Image.
        	String imageId1 = tokens[4];
        	String imageTitle1 = tokens[5];
        	String imageUrl1 = tokens[6];
        	String imageDescription1 = tokens[7];
        	try {
				url = new URL(imageUrl1);
				bmp = SettingsStore.downloadBitmap(url.toString());
				
				if(bmp.getConfig() == Bitmap.Config.RGB_565) {
            		pixelFormat = PixelFormat.RGB565;
            	} else if(bmp.getConfig() == Bitmap.Config.ARGB_4444) {
            		pixelFormat = PixelFormat.ARGB4444;
            	} else {
            		pixelFormat = PixelFormat.ARGB8888;
            	}
        		
        		//Now take that image and remember it!
            	if(Assets.secondLink == null) {
            		Assets.secondLink = new GhostSlot();
            	}
            	Assets.secondLink.setUpdating(true);
            	Assets.secondLink.clear();
            	Bitmap resizedbitmap = this.context.getGraphics().resizeBitmap(bmp, 400, 300); 
            	Assets.secondLink.setImage(new BitmapImage(resizedbitmap.copy(resizedbitmap.getConfig(), resizedbitmap.isMutable()), pixelFormat));
            	resizedbitmap.recycle(); resizedbitmap = null;
            	Assets.secondLink.setTitle(imageTitle1);
            	Assets.secondLink.setLink(imageDescription1);
            	Assets.secondLink.setUpdating(false);
        	} catch(Exception e) {
        		Log.e("Error", "Image ID: " + imageId1 + ", title: " + imageTitle1 + ", Image URL: " + imageUrl1);
        		Log.e("Error", e.getMessage());
        		e.printStackTrace();
        	}
        	if(bmp != null) bmp.recycle(); bmp = null;
        	
        	//Third Image.
        	String imageId2 = tokens[8];
        	String imageTitle2 = tokens[9];
        	String imageUrl2 = tokens[10];
        	String imageDescription2 = tokens[11];
        	try {
				url = new URL(imageUrl2);
				bmp = SettingsStore.downloadBitmap(url.toString());
				
				if(bmp.getConfig() == Bitmap.Config.RGB_565) {
            		pixelFormat = PixelFormat.RGB565;
            	} else if(bmp.getConfig() == Bitmap.Config.ARGB_4444) {
            		pixelFormat = PixelFormat.ARGB4444;
            	} else {
            		pixelFormat = PixelFormat.ARGB8888;
            	}
        		
        		//Now take that image and remember it!
            	if(Assets.thirdLink == null) {
            		Assets.thirdLink = new GhostSlot();
            	}
            	Assets.thirdLink.setUpdating(true);
            	Assets.thirdLink.clear();
            	Bitmap resizedbitmap = this.context.getGraphics().resizeBitmap(bmp, 400, 300); 
            	Assets.thirdLink.setImage(new BitmapImage(resizedbitmap.copy(resizedbitmap.getConfig(), resizedbitmap.isMutable()), pixelFormat));
            	resizedbitmap.recycle(); resizedbitmap = null;
            	Assets.thirdLink.setTitle(imageTitle2);
            	Assets.thirdLink.setLink(imageDescription2);
            	Assets.thirdLink.setUpdating(false);
        	} catch(Exception e) {
        		Log.e("Error", "Image ID: " + imageId2 + ", title: " + imageTitle2 + ", Image URL: " + imageUrl2);
        		Log.e("Error", e.getMessage());
        		e.printStackTrace();
        	}
        	if(bmp != null) bmp.recycle(); bmp = null;
        	
        	lastRequestOk = true;
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			lastRequestOk = false;
		}
		return false;
	}
	
//Checks if there is a connection.
	public boolean isNetworkAvailable() {
		// Reports true when any network whose type name is WIFI or MOBILE, compared ignoring case,
		// is connected; networks of other types are never counted.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifiAvailable = false; boolean mobileAvailable = false;
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) { 
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					wifiAvailable=true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					mobileAvailable=true;
		}
		if(wifiAvailable || mobileAvailable) return true;
		return false;
	}
	
//Checks if there is a connection AND if the server is reachaable
	public boolean isServerReachable() {
		// The network check comes first, so no request is attempted while offline, and that case
		// also records a failure.
		if(isNetworkAvailable() == false) {
			lastRequestOk = false;
			return false;
		}
		
		try {
			URL u = address("https://www.appserver.example/getevprecordertutorialvideolink.php");
	        HttpURLConnection huc = (HttpURLConnection) u.openConnection();
	        // Only the connect timeout is set, at 30 s; with the HttpURLConnection default read
	        // timeout of zero, a server that accepts the connection but never answers keeps this
	        // call waiting.
	        huc.setConnectTimeout(30000);
	        
	        // Reachability means only that getInputStream did not throw; an error status makes it
	        // throw, and the body itself is never read.
	        BufferedReader in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
	        in.close();
		} catch (Exception e) {
			e.printStackTrace();
			lastRequestOk = false;
			return false;
		}
		lastRequestOk = true;
		return true;
	}
}
