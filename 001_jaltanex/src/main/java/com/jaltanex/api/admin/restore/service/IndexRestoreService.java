package com.jaltanex.api.admin.restore.service;

import com.jaltanex.api.admin.restore.model.dto.RestoreRequestDTO;
import com.jaltanex.api.admin.restore.model.vo.RestoreResponseVO;

/**
 * [인덱스 복구 서비스 인터페이스]
 * 
 * OpenSearch 인덱스 복구 작업을 정의하는 서비스 인터페이스입니다.
 * 백업된 NDJSON 파일에서 데이터를 읽어 OpenSearch에 복구하는 작업을 제공합니다.
 * 
 * 백업 파일 구조:
 * - 각 인덱스별 백업 파일 구조:
 *   - {indexName}_template.json: 템플릿 파일
 *   - {indexName}_mapping_settings.json: 매핑/세팅 파일
 *   - {indexName}_data.ndjson: 데이터 파일
 * 
 * 복구 시 동작:
 * - 템플릿 파일이 있는 경우: 템플릿을 복구하고 별칭 존재 여부를 기록
 * - 템플릿 파일이 없는 경우: 매핑/세팅 기반으로 인덱스 생성
 * - 타겟 인덱스명 지정 시: 별칭이 있으면 날짜를 붙인 인덱스명, 없으면 타겟 인덱스명으로 복구
 */
public interface IndexRestoreService {

    /**
     * 인덱스 복구 작업을 시작하는 메서드
     * 
     * 백업 경로(디렉토리)를 받아서 복구 작업을 비동기로 시작합니다.
     * 작업 ID를 즉시 반환하여 클라이언트가 진행 상황을 추적할 수 있도록 합니다.
     * 
     * 복구 작업 흐름:
     * 1. 백업 경로에서 *_data.ndjson 파일 찾기
     * 2. 각 파일명에서 원본 인덱스명 추출 (타겟 인덱스명은 옵션)
     * 3. NDJSON 형식 파일에서 데이터를 읽어 OpenSearch에 색인
     * 4. 복구 완료 후 무결성 검증 (백업 문서 수 vs 복구 문서 수)
     * 
     * @param restoreRequestDTO 복구 요청 정보 (백업 경로, 타겟 인덱스명)
     * @return 복구 작업 시작 응답 (작업 ID 포함)
     */
    RestoreResponseVO startRestore(RestoreRequestDTO restoreRequestDTO);
}
