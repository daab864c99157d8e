/*
 * Implements the blog operations on an Elasticsearch repository wrapper typed to BlogEntity, which
 * is the only state the bean holds. Writes save an entity built entirely from the DTO, not merged
 * with any stored copy. Fetching by id also bumps the view count through a separate read,
 * increment and save. The list and search methods build a SimpleQuery and hand it to getList,
 * which packs the hits, the total hit count and the last sort value into a BlogVO.
 */
package com.jaltanex.api.blog.service;

import com.jaltanex.api.blog.model.entity.BlogDTO;
import com.jaltanex.api.blog.model.entity.BlogEntity;
import com.jaltanex.api.blog.model.vo.BlogVO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Component
@RequiredArgsConstructor
public class BlogServiceImpl implements BlogService{

	private final EsCommonRepositoryWrapper<BlogEntity> esCommonRepositoryWrapper;
	
	@Override
	@Transactional
	public Long addBlog(BlogDTO blogDTO) {
		
		BlogEntity blogEntity = blogDTO.createBlogEntity();
		BlogEntity savedEntity = this.esCommonRepositoryWrapper.save(blogEntity);
		// Returns the id read from the entity that save returns, not from the entity passed in.
		return savedEntity.getC_id();
	}

	@Override
	@Transactional
	public Long updateBlog(BlogDTO blogDTO) {
		
	    // 1. c_id로 기존 블로그 문서 조회
	    BlogEntity existingEntity = this.esCommonRepositoryWrapper.findDocById(blogDTO.getC_id());
	    // An update requires an existing document; the fetched copy is only checked and is then
	    // replaced by the one built from the DTO.
	    if (existingEntity == null) {
	        throw new IllegalArgumentException("블로그 글을 찾을 수 없습니다.");
	    }
	    
	    BlogEntity willUpdateEntity = blogDTO.createBlogEntity();
	    // 2. 문서 저장
	    this.esCommonRepositoryWrapper.save(willUpdateEntity);
	    // Unlike addBlog, the id comes from the entity built from the DTO rather than from the
	    // result of save.
	    return willUpdateEntity.getC_id();
		
	}

	@Override
	@Transactional(readOnly=true)
	public BlogEntity getBlog(BlogDTO blogDTO) {
		
		Long c_id = blogDTO.getC_id();
		String c_blog_contents = blogDTO.getC_blog_contents();
		
	    // 1. 기존 문서 유무 확인 및 조회수 증가
	    BlogEntity existingEntity = this.esCommonRepositoryWrapper.findDocById(c_id);; 
	    
	    if (existingEntity == null) {
	    			    
	    	// With no stored document, a request that carries contents creates the post from the
	    	// DTO; null or empty contents make the lookup fail with an exception.
	    	if(c_blog_contents == null || c_blog_contents.isEmpty()) {
	    		throw new IllegalArgumentException("블로그 글을 찾을 수 없습니다.");
	    	}
	    	
	        // 새 문서 생성
	    	BlogEntity willCreateEntity = blogDTO.createBlogEntity();
	    	asyncViewCountUp(c_id); // 비동기 조회수 증가
	    	this.esCommonRepositoryWrapper.save(willCreateEntity);
	        return willCreateEntity;
	        
	    } else {
	    	asyncViewCountUp(c_id); // 비동기 조회수 증가
	        // The document is returned as fetched, and the increment is saved on a separately read
	        // copy, so the view count returned here does not include this view.
	        return existingEntity;
	    }
	}
	
	@Override
	@Transactional
	public Long removeBlog(Long blogId) {
		
	    this.esCommonRepositoryWrapper.deleteById(blogId);
	    // Returns the id it was given; nothing here checks that a document with that id existed.
	    return blogId;
	    
	}

	/**
	 * Re-reads the document, increments it and saves it whole; synchronized on this bean, so two
	 * calls into this instance cannot interleave their read and save. A missing document only logs
	 * a warning.
	 */
	@Override
	@Async
	public synchronized void asyncViewCountUp(Long blogId) {
		
	    BlogEntity existingEntity = this.esCommonRepositoryWrapper.findDocById(blogId);
	    if (existingEntity != null) {
	        existingEntity.viewCountUp();
	        this.esCommonRepositoryWrapper.save(existingEntity);
	    } else {
	        log.warn("블로그 글을 찾을 수 없습니다: {}", blogId);
	    }
	    
	}
	
	
	@Override
	public List<BlogEntity> getBlogListByViewCountDesc(BlogDTO blogDTO) {
		
		// Overwrites the caller's page size with 20, so the DTO passed in is changed.
		blogDTO.setSize(20);
		
		// Orders by view count descending, with ties broken by the newest creation date.
		SimpleQuery<SearchDocDTO> simpleQuery = SimpleQuery.search(blogDTO)
				.orderBy(
						SortDTO.builder().field("c_blog_view_count").sortType("desc").build(),
						SortDTO.builder().field("c_blog_created").sortType("desc").build());
		
	    return this.getList(simpleQuery).getBlogEntities();
	    
	}
	
	@Override
	public BlogVO searchBlog(BlogDTO blogDTO) {
		
		// Adds match filters for the title and contents to the paging values already in the same
		// DTO, and uses the same two-key ordering as the view-count list.
		SimpleQuery<SearchDocDTO> simpleQuery = SimpleQuery.search(blogDTO)
				.andMatchQueryFilter("c_blog_title", blogDTO.getC_blog_title())
				.andMatchQueryFilter("c_blog_contents", blogDTO.getC_blog_contents())
				.orderBy(
	                    SortDTO.builder().field("c_blog_view_count").sortType("desc").build(),
	                    SortDTO.builder().field("c_blog_created").sortType("desc").build());
				
	    return this.getList(simpleQuery);
        
    }
  
	/**
	 * Runs the query once and returns the documents together with the total hit count and the last
	 * hit's sort values, which are kept for search-after paging.
	 */
	private BlogVO getList(SimpleQuery<SearchDocDTO> simpleQuery) {
		
		DocumentResultWrapper<BlogEntity> docsBySearchAfter = 
				this.esCommonRepositoryWrapper.findHits(simpleQuery);
	    
		List<BlogEntity> docs = docsBySearchAfter.toDocs();
	    
		return BlogVO.builder()
	            .blogEntities(docs)
	            .totalHits(docsBySearchAfter.getTotalHits())
	            .searchAfter(docsBySearchAfter.getLastSortValue())
	            .build();
	}
}
