/*
 * Exposes HTTP endpoints under /engine/serverInfo that save, list, back up and delete server
 * connection records, and that return a server-id-to-type map. Each handler logs its input and
 * hands off to ServerInfoService, which holds all persistence, so the controller keeps no state of
 * its own. Only the save and delete handlers check their input, and they reject a bad request by
 * throwing rather than by building an error response.
 */
package com.jaltanex.api.serverinfo.controller;

import com.jaltanex.api.serverinfo.model.dto.ServerInfoDTO;
import com.jaltanex.api.util.communicate.external.response.jira.ServerInfoEntity;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.errors.ErrorCode;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/engine/serverInfo")
@Slf4j
public class ServerInfoController {
    @Autowired
    private ServerInfoService serverInfoService;

    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ServerInfoEntity saveOrUpdateServerInfo(@RequestBody ServerInfoDTO serverInfoDTO) {
        if (serverInfoDTO == null) {
            throw new IllegalArgumentException(ErrorCode.SERVER_INFO_ERROR.getErrorMsg());
        } else if (serverInfoDTO.getConnectId() == null) {
            throw new IllegalArgumentException(ErrorCode.SERVER_ID_INFO_ERROR.getErrorMsg());
        } else if (StringUtils.isEmpty(serverInfoDTO.getUri())) {
            throw new IllegalArgumentException(ErrorCode.SERVER_URI_INFO_ERROR.getErrorMsg());
        } else if (StringUtils.isEmpty(serverInfoDTO.getUserId())) {
            throw new IllegalArgumentException(ErrorCode.SERVER_ID_INFO_ERROR.getErrorMsg());
        } else if (StringUtils.isEmpty(serverInfoService.getDecryptPasswordOrToken(serverInfoDTO.getPasswordOrToken()))) {
            throw new IllegalArgumentException(ErrorCode.SERVER_PW_OR_API_TOKEN_INFO_ERROR.getErrorMsg());
        } else if (StringUtils.isEmpty(serverInfoDTO.getType())) {
            throw new IllegalArgumentException(ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg());
        }
        log.info("[ServerInfoController :: saveOrUpdateServerInfo] :: {}", serverInfoDTO);
        // The service's saved entity is returned as is, with no mapping in this layer.
        return serverInfoService.saveOrUpdateServerInfo(serverInfoDTO);
    }

    @GetMapping("/listByConnectIds")
    public List<ServerInfoVO> serverInfoListByConnectIds(@RequestParam("connectIds")List<String> connectIds) {
        log.info("[ServerInfoController :: serverInfoListByConnectIds] :: {}", connectIds.toString());
        return serverInfoService.serverInfoListByConnectIds(connectIds);
    }

    @PostMapping("/backup/scheduler")
    public void serverInfoBackup() {
        serverInfoService.serverInfoBackup();
    }

    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.DELETE)
    public ServerInfoVO deleteServerInfo(@RequestBody ServerInfoVO serverInfoVO) throws Exception {
        if (serverInfoVO != null && serverInfoVO.getConnectId() != null) {
            log.info("[ServerInfoController :: deleteServerInfo] :: {}", serverInfoVO.getConnectId());
            serverInfoService.deleteServerInfo(serverInfoVO.getConnectId());
            return serverInfoVO;
        } else {
            // A missing body or connectId throws a plain checked Exception rather than an
            // IllegalArgumentException with an ErrorCode.
            throw new Exception("삭제 요청 데이터가 없습니다.");
        }
    }

    @ResponseBody
    @RequestMapping(value = "/serverTypeMap", method = RequestMethod.GET)
    public ResponseEntity<Map<String, String>>  getServerTypeMap() {
        log.info("[ServerInfoController :: getServerTypeMap]");
        // The service's map is wrapped in a 200 OK response with no filtering.
        Map<String, String> serverTypeMap = serverInfoService.getServerIdToTypeMap();
        return ResponseEntity.ok(serverTypeMap);
    }
}
