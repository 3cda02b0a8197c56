/*
 * Declares the three operations the card helpers rely on: sending a command to the PSAM card,
 * sending a command to the user card, and an HTTP POST that returns a string.
 */
package com.dalletra.cdpf.core;

import com.dalletra.cdpf.dto.CmdRequestDto;
import com.dalletra.cdpf.dto.CmdResponseDto;
import com.dalletra.cdpf.dto.PostArgumentDto;

public interface CdpfApp {

	/**
	 * 功能与业务适配接口
	 * 
	 * @param cmdRequestDto
	 */
	CmdResponseDto sendCmdToPSAM(CmdRequestDto cmdRequestDto);

	/**
	 * 功能与业务适配接口
	 * @param postArgumentDto
	 */
	String sendPost(PostArgumentDto postArgumentDto);

	/**
	 * 功能与业务适配接口
	 * @param cmdRequestDto
	 */
	CmdResponseDto sendUserCardCmd(CmdRequestDto cmdRequestDto);

}
