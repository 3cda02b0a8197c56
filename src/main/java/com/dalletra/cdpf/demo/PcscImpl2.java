/*
 * Binds two PC/SC readers and exposes them through CdpfApp: the first listed terminal holds the
 * user card over T=1, and the second holds the PSAM over T=0. main connects both readers, passes
 * this object to CdpfCore.getCardData, prints three result entries, then disconnects. Both send
 * methods turn hex-string request parts into a CommandAPDU, transmit it on the card's basic
 * channel, and return the status word and data as hex. They use the card fields without null
 * checks, so the matching connect must run first. sendPost writes a body to a URL and returns the
 * reply lines joined together.
 */
package com.dalletra.cdpf.demo;

import com.dalletra.cdpf.core.CdpfApp;
import com.dalletra.cdpf.core.CdpfCore;
import com.dalletra.cdpf.dto.CmdRequestDto;
import com.dalletra.cdpf.dto.CmdResponseDto;
import com.dalletra.cdpf.dto.PostArgumentDto;
import com.dalletra.cdpf.util.CommonUtil;
import com.dalletra.cdpf.util.Smartcardio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

public class PcscImpl2 implements CdpfApp{

	/**
	 * Set only by connectUserCardReader and read by sendUserCardCmd, so it stays null until a
	 * connect succeeds.
	 */
	public Card userCard = null;   
	/**
	 * Set only by connectPsamReader and read by sendCmdToPSAM; it stays null if that connect
	 * fails.
	 */
	public Card psamCard = null;   
	
	public static void main(String[] args) {
		
		PcscImpl2 pcsc = new PcscImpl2();
		
		// Both readers are connected before the core receives this object, because the send
		// methods dereference the card fields directly.
		pcsc.connectUserCardReader();
		pcsc.connectPsamReader();
		
		CdpfCore cdpf = new CdpfCore();
		// pcsc is passed as the CdpfApp implementation, so its interface methods are the ones
		// defined below; the three prints that follow need an array of at least three entries.
		String[] resultStr = cdpf.getCardData("PSAM", "", "000000", "", "http://auth-demo.example/a/sys/api/outAuth", pcsc, null);
		System.out.println(resultStr[0]);
		System.out.println(resultStr[1]);
		System.out.println(resultStr[2]);
		
		// Each disconnect checks its own field for null, so this cleanup also runs when a connect
		// failed.
		pcsc.disConnectPsamReader();
		pcsc.disConnectUserCardReader();
	}
	
	
	 /**
	  * On any exception, it logs and returns whatever was read before the failure, which can be
	  * the empty string; both streams are closed in finally.
	  */
	 public static String sendPost(String url, String body)
	    {
	        String res="";
	        PrintWriter out=null;
	        BufferedReader in=null;
	        try{
	            URLConnection conn=new URL(url).openConnection();
	            conn.setRequestProperty("accept","*/*");
	            conn.setRequestProperty("connection","Keep-Alive");
	            conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
	            // setDoOutput must be set before getOutputStream; on an HTTP connection it also
	            // makes the request a POST.
	            conn.setDoOutput(true);
	            conn.setDoInput(true);
	            out=new PrintWriter(conn.getOutputStream());
	            out.print(body);
	            out.flush();
	            in =new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            String line;
	            while ((line= in.readLine())!=null) {
	                // readLine strips line terminators, so a reply of "a\nb" comes back as "ab".
	                res += line;
	            }
	        }catch (Exception e){
	            System.out.println("发送 POST 请求出现异常！" + e);
	            e.printStackTrace();
	        }finally {
	            try{
	                if (out!=null){
	                    out.close();
	                }
	                if (in!=null){
	                    in.close();
	                }
	            }catch (IOException ioException){
	                ioException.printStackTrace();
	            }

	        }
	        System.out.println(res);
	        return res;
	    }
	
	
	
	 /**
	  * Returns false only on CardException; with fewer than two terminals, get(1) throws
	  * IndexOutOfBoundsException, which is not caught here.
	  */
	 public boolean connectPsamReader() {
	        TerminalFactory factory;
	        try {
	        	// getInstance throws NoSuchAlgorithmException when the given provider offers no
	        	// "PC/SC" type.
	        	factory = TerminalFactory.getInstance("PC/SC", null, new Smartcardio());
	        	List<CardTerminal> terminals=factory.terminals().list();
	        	// 第二个读卡器接 PSAM 卡
	        	psamCard = terminals.get(1).connect("T=0");
			    System.out.println("card: " + psamCard);
	        	return true;
	        }catch (CardException e) {
				System.out.println("connection erro,or card not inserted.");
				e.printStackTrace();
				return false;
			}catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return true;
	    }
     
     /**
      * Picks whichever terminal the list returns first, so reader order as reported by PC/SC
      * decides which card is the user card.
      */
     public boolean connectUserCardReader() {
    	 TerminalFactory factory;
         try {
         	factory = TerminalFactory.getInstance("PC/SC", null, new Smartcardio());  
		    List<CardTerminal> terminals = factory.terminals().list();
		    System.out.println("terminal:" + terminals);
		    // 第一个读卡器接消费者卡
		    userCard = terminals.get(0).connect("T=1");
		    // The ATR is printed as hex to confirm which card answered before any command is sent.
		    System.out.println(CommonUtil.bytesToHexString(userCard.getATR().getBytes()));
		    return true;
     	}catch (CardException e) {
				System.out.println("connection erro,or card not inserted.");
				e.printStackTrace();
				return false;
			}catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return true;
     }
	
	/**
	 * disconnect(false) leaves the card without a reset; the method returns false whatever
	 * happens.
	 */
	public  boolean disConnectPsamReader() {
        try {
            if (psamCard != null) {
                psamCard.disconnect(false);

            }
        } catch (CardException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean disConnectUserCardReader() {
        try {
            if (userCard != null) {
            	userCard.disconnect(false);
            }
        } catch (CardException e) {
            e.printStackTrace();
        }
        return false;
    }
    
   /*
    * 向 PSAM 卡发送命令
    * */
	@Override
	public CmdResponseDto sendCmdToPSAM(CmdRequestDto cmd) {
		ResponseAPDU res = null;
		CommandAPDU  com = null;
 		CmdResponseDto result =new CmdResponseDto();

			// Data takes priority over Le, so when both are set Le is dropped: e.g. cla "00", ins
			// "A4", p1 "04", p2 "00", data "3F00" gives 00 A4 04 00 02 3F 00, where CommandAPDU
			// derives Lc from the two data bytes.
			if(cmd.getDataStr() != null && !"".equals(cmd.getDataStr())){
 				com = new CommandAPDU(
						Integer.parseInt(cmd.getClaStr(),16),  
						Integer.parseInt(cmd.getInsStr(),16),  
						Integer.parseInt(cmd.getP1Str(),16),  
						Integer.parseInt(cmd.getP2Str(),16),  
						CommonUtil.hexStringToBytes(cmd.getDataStr()));
			}else if(cmd.getLeStr() != null && !"".equals(cmd.getLeStr())){
 				// The last int is Ne, so an Le string of "00" parses to 0, and CommandAPDU then
 				// encodes no Le field at all; 256 is needed to get an encoded Le of 00.
 				com = new CommandAPDU(
						Integer.parseInt(cmd.getClaStr(),16),  
						Integer.parseInt(cmd.getInsStr(),16),  
						Integer.parseInt(cmd.getP1Str(),16),  
						Integer.parseInt(cmd.getP2Str(),16),  
						Integer.parseInt(cmd.getLeStr(),16));
			}else{
				com = new CommandAPDU(
									Integer.parseInt(cmd.getClaStr(),16),  
									Integer.parseInt(cmd.getInsStr(),16),  
									Integer.parseInt(cmd.getP1Str(),16),  
									Integer.parseInt(cmd.getP2Str(),16));
 			}

			try {
				// getLcStr is computed from dataStr, so for a command without data this log shows
				// "00" followed by "null".
				System.out.println("PSAM:" + cmd.getClaStr() + cmd.getInsStr() + cmd.getP1Str() + cmd.getP2Str() + cmd.getLcStr() + cmd.getDataStr());
				// getSW combines SW1 and SW2 into one int, e.g. 0x90 and 0x00 give 0x9000; on
				// CardException both result fields stay null.
				res = psamCard.getBasicChannel().transmit(com);
				result.setResponseStatus(CommonUtil.inttoHexString(res.getSW()));
				result.setResponseData(CommonUtil.bytesToHexString(res.getData()));
 			} catch (CardException e) {
				e.printStackTrace();
			}
 			return result;
	}
    
/*
 * 以 POST 方式向授权验证平台发送请求参数
 * */
	@Override
	public String sendPost(PostArgumentDto post) {
		// Same flow as the static sendPost, but the URL and form body come from the DTO, and the
		// reply is not printed.
		String res="";
	    PrintWriter out=null;
	    BufferedReader in=null;
	    try{
	    	URLConnection conn=new URL(post.getRequestUrl()).openConnection();
	    	conn.setRequestProperty("accept","*/*");
	        conn.setRequestProperty("connection","Keep-Alive");
	        conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        out=new PrintWriter(conn.getOutputStream());
	        out.print(post.argumentToString());
	        out.flush();
	        in =new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        String line;
	        while ((line= in.readLine())!=null) {
	           	res += line;
	        }
	    }catch (Exception e){
	        System.out.println("发送 POST 请求出现异常！" + e);
	        e.printStackTrace();
	    }finally {
	        try{
	            if (out!=null){
	                out.close();
	            }
	            if (in!=null){
	                in.close();
	            }
	        }catch (IOException ex){
	        	ex.printStackTrace();
	        }
	    }
	    return res;
	}
/*
 * 向消费者卡发送命令
 * */

	@Override
	public CmdResponseDto sendUserCardCmd(CmdRequestDto cmd) {
		ResponseAPDU res = null;
		CommandAPDU  com = null;
		CmdResponseDto result =new CmdResponseDto();

			// Builds the APDU by the same three cases as sendCmdToPSAM but sends it to userCard,
			// logging the command before transmitting and the status word after.
			if(cmd.getDataStr() != null && !"".equals(cmd.getDataStr())){
				com = new CommandAPDU(
						Integer.parseInt(cmd.getClaStr(),16),  
						Integer.parseInt(cmd.getInsStr(),16),  
						Integer.parseInt(cmd.getP1Str(),16),  
						Integer.parseInt(cmd.getP2Str(),16),  
						CommonUtil.hexStringToBytes(cmd.getDataStr()));
			}else if(cmd.getLeStr() != null && !"".equals(cmd.getLeStr())){
				com = new CommandAPDU(
						Integer.parseInt(cmd.getClaStr(),16),  
						Integer.parseInt(cmd.getInsStr(),16),  
						Integer.parseInt(cmd.getP1Str(),16),  
						Integer.parseInt(cmd.getP2Str(),16),  
						Integer.parseInt(cmd.getLeStr(),16));
			}else{
				com = new CommandAPDU(
									Integer.parseInt(cmd.getClaStr(),16),  
									Integer.parseInt(cmd.getInsStr(),16),  
									Integer.parseInt(cmd.getP1Str(),16),  
									Integer.parseInt(cmd.getP2Str(),16));
			}

			System.out.println( cmd.getClaStr() + cmd.getInsStr() + cmd.getP1Str() + cmd.getP2Str() + cmd.getLcStr() + cmd.getDataStr());
			
			try {
				res = userCard.getBasicChannel().transmit(com);
 				result.setResponseStatus(CommonUtil.inttoHexString(res.getSW()));
 				result.setResponseData(CommonUtil.bytesToHexString(res.getData()));
 				System.out.println(CommonUtil.inttoHexString(res.getSW()));
 			} catch (CardException e) {
				e.printStackTrace();
			}
 			return result;
	}



}
